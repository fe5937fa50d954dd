package util;

/**
 * translate.util.LogUtils under the name some callers use.
 */
public class LogUtils extends translate.util.LogUtils {
    private static volatile log.Logger logger;

    /**
     * The cloud-config client hands its logger over here when it starts.
     */
    public static void setLogger(log.Logger logger) {
        LogUtils.logger = logger;
    }
}
