package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapBuilder {
    private MapBuilder() {}

    /** Insertion-ordered map of the pairs; a later pair with the same key replaces the value. */
    public static Map<String, Object> of(final KeyValuePair[] pairs) {
        final LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        for (final KeyValuePair pair : pairs) {
            map.put(pair.key, pair.value);
        }
        return map;
    }
}
