package translate.util;

/**
 * Where the online services are. The address of the real-time recognition server is the setting
 * (system property) translate.asr.url, a ws:// or wss:// URL; no server is known without it.
 */
public final class RouteHelper {
    public static final String ASR_URL = "translate.asr.url";

    private RouteHelper() {
    }

    public static String getAsrUrl() {
        return System.getProperty(ASR_URL, "");
    }
}
