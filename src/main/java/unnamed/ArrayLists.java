package unnamed;

import java.util.Arrays;
import java.util.List;

public final class ArrayLists {
    private ArrayLists() {}

    /** A fixed-size list backed by the array. */
    public static <T> List<T> asList(final T[] array) {
        return Arrays.asList(array);
    }
}
