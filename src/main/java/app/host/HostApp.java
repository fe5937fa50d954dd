package app.host;

/**
 * The host app, which carries the start-up modules itself; any other app registers them when it
 * starts. The code names no host package, so this value stands for it.
 */
public final class HostApp {
    public static final String PACKAGE_NAME = "com.oplus.host";

    private HostApp() {
    }

    public static String getPackageName() {
        return PACKAGE_NAME;
    }
}
