/*
 * Holds one shared empty list, so callers need not build their own.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

public final class EmptyLists {
    private EmptyLists() {}

    /** Shared and immutable. */
    public static final List<Object> EMPTY = Collections.emptyList();
}
