/*
 * Static helpers: a time-based throttle that reports whether a call came too soon after the last
 * accepted one, and a reflective OS version check that compares the running version with a
 * constant read from a platform build class, returning false if any reflective step throws.
 */
package translate.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class CommonUtils {

    public static long lastCallTime;

    public static boolean throttleDefault() {
        return throttle(500);
    }

    public static boolean throttle(long throttleTime) {
        boolean throttle;
        long currentTime = System.currentTimeMillis();
        // Math.abs also treats a clock that moved backwards as too recent; only accepted calls
        // update lastCallTime, so rejected calls never extend the window.
        if (Math.abs(currentTime - lastCallTime) < throttleTime) {
            throttle = true;
        } else {
            throttle = false;
            lastCallTime = currentTime;
        }
        return throttle;
    }

    public static boolean isOsVersionSupported() {
        try {
            Class<?> clazz = Class.forName("com.oplus.os.OplusBuild");
            Field field = clazz.getField("OplusOS_11_3");
            int minVersion = (Integer) field.get(null);
            Method method = clazz.getMethod("getOplusOSVERSION");
            if (((Integer) method.invoke(null)).intValue() >= minVersion) {
                return true;
            }
        } catch (Exception e) {
            LogUtils.logDebug("CommonUtils", "Get OsVersion Exception : " + e.toString());
        }
        return false;
    }
}
