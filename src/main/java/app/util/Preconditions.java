/*
 * Static argument and null checks that throw IllegalArgumentException or NullPointerException on
 * failure. Where a value is passed in, it is returned on success, so a check can sit inline in an
 * assignment.
 */
package app.util;

import java.util.Objects;

public final class Preconditions {

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgument(boolean expression, Object errorMessage) {
        if (!expression) {
            // String.valueOf turns a null message into the text "null" rather than failing.
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    public static int checkNonNegative(int value) {
        if (value < 0) {
            throw new IllegalArgumentException();
        }
        return value;
    }

    public static <T> T checkNotNull(T reference) {
        Objects.requireNonNull(reference);
        return reference;
    }

    public static <T> T checkNotNull(T reference, Object obj) {
        if (reference != null) {
            return reference;
        }
        throw new NullPointerException(String.valueOf(obj));
    }
}
