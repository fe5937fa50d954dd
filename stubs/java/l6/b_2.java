// Stand-in for the obfuscated Wire internal helpers (l6.b_2): hands on to com.squareup.wire.internal.Internal.
package l6;

import com.squareup.wire.internal.Internal;
import java.util.List;

public final class b_2 {
    private b_2() {
    }

    /** checkElementsNotNull */
    public static void a(List<?> list) {
        Internal.checkElementsNotNull(list);
    }

    /** copyOf */
    public static <T> List<T> b(String name, List<T> list) {
        return Internal.copyOf(name, list);
    }

    /** equals */
    public static boolean c(Object a, Object b) {
        return Internal.equals(a, b);
    }

    /** immutableCopyOf */
    public static <T> List<T> d(String name, List<T> list) {
        return Internal.immutableCopyOf(name, list);
    }

    /** missingRequiredFields */
    public static IllegalStateException e(Object... valueNamePairs) {
        return Internal.missingRequiredFields(valueNamePairs);
    }

    /** newMutableList */
    public static <T> List<T> f() {
        return Internal.newMutableList();
    }
}
