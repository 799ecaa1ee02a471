package unnamed;

import java.util.Collections;
import java.util.List;

public final class Lists {
    private Lists() {}

    /** An immutable list of the one element, which may be null. */
    public static <T> List<T> listOf(final T element) {
        return Collections.singletonList(element);
    }
}
