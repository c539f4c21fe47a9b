package kotlin.q;

import java.util.Arrays;
import java.util.List;

/**
 * Parent of d_2. From Java, Arrays.asList wraps the array itself, where a Kotlin spread would copy it.
 */
public class c_2 {
    static <T> List<T> asList(T[] array) {
        return Arrays.asList(array);
    }
}
