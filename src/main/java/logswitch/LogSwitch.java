package logswitch;

/**
 * Process-wide switch for debug logging, turned on when the system's debug property is set.
 */
public final class LogSwitch {

    private static volatile boolean sEnabled;

    private LogSwitch() {
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }
}
