package kotlin.q;

import java.util.Arrays;
import java.util.List;

/**
 * Parent of ArrayViews. From Java, Arrays.asList wraps the array itself, where a Kotlin spread would copy it.
 */
public class ArraysUtilJVM {
    /**
     * Writes to the list reach the array. The size is fixed, so add and remove throw.
     */
    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
