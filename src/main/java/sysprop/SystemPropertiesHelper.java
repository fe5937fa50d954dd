/*
 * Reads a boolean system property by looking up SystemProperties.getBoolean reflectively on each
 * call and invoking it statically. Any reflective or runtime failure is rethrown as
 * UnsupportedApiException, so callers choose their own fallback.
 */
package sysprop;

import compat.UnsupportedApiException;

import java.lang.reflect.Method;

/**
 * Reads system properties through the platform's hidden android.os.SystemProperties.
 */
public final class SystemPropertiesHelper {

    private SystemPropertiesHelper() {
    }

    public static boolean getBoolean(String key, boolean def) throws UnsupportedApiException {
        try {
            Method method = Class.forName("android.os.SystemProperties")
                    .getMethod("getBoolean", String.class, boolean.class);
            return (Boolean) method.invoke(null, key, def);
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new UnsupportedApiException(e);
        }
    }
}
