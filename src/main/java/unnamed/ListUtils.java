/*
 * Returns a collection's element count, as its own size reports.
 */
package unnamed;

import java.util.Collection;

public final class ListUtils {
    private ListUtils() {}

    public static int sizeOf(final Collection<?> items) {
        return items.size();
    }
}
