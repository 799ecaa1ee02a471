package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

public final class CollectionUtils {
    private CollectionUtils() {}

    /**
     * Appends prefix, the items with separator between them, and postfix to buffer. With no limit
     * on the count, truncated is never written. transform, when not null, turns each item into
     * its text; otherwise String.valueOf does.
     */
    public static StringBuilder joinTo(final Iterable<?> items, final StringBuilder buffer, final CharSequence separator,
            final CharSequence prefix, final CharSequence postfix, final CharSequence truncated,
            final Function<Object, CharSequence> transform) {
        buffer.append(prefix);
        boolean first = true;
        for (final Object item : items) {
            if (!first) buffer.append(separator);
            first = false;
            buffer.append(transform != null ? transform.apply(item) : String.valueOf(item));
        }
        return buffer.append(postfix);
    }

    /** A new list of the items in iteration order. */
    public static <T> List<T> toList(final Collection<T> items) {
        return new ArrayList<>(items);
    }
}
