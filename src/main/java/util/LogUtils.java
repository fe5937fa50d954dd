package util;

import translate.util.LogUtils2;

/**
 * LogUtils2 under the name some callers use.
 */
public class LogUtils extends LogUtils2 {
    private static volatile log.Logger logger;

    /**
     * The cloud-config client hands its logger over here when it starts.
     */
    public static void setLogger(log.Logger logger) {
        LogUtils.logger = logger;
    }
}
