/*
 * Gates Android logging on a debug switch read from the system property persist.sys.assert.panic.
 * The static initializer reads it once and, when it is on, also enables LogSwitch and creates a
 * CrashHandler. refreshLogSwitch rereads it, and registerLogSwitchObserver reruns that refresh
 * whenever the log_switch_type system setting changes. Debug, info and verbose output need
 * debuggable and a low enough logLevel; warnings and errors are always written, all with the tag
 * prefix TranService-.
 */
package translate.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import compat.UnsupportedApiException;
import logswitch.LogSwitch;
import sysprop.SystemPropertiesHelper;

public class LogUtils {

    public static boolean debuggable = false;

    public static final boolean FORCE_LOG = false;

    /**
     * Set here only by updateLogLevel: Log.VERBOSE (2) when debuggable, else Log.INFO (4); being
     * public, callers may change it.
     */
    public static int logLevel;

    static {
        if (readDebugSwitch()) {
            debuggable = true;
            LogSwitch.setEnabled(true);
            new CrashHandler();
        } else {
            debuggable = false;
        }
        // Must run after debuggable is settled, since the level is derived from it.
        updateLogLevel();
    }

    public static void onContextInit(Context context) {
        refreshLogSwitch(context);
    }

    public static void logDebug(String tag, String msg) {
        // With debuggable on, logLevel is 2, so 2 <= 3 passes; with it off, the first test alone
        // blocks output.
        if (debuggable && logLevel <= 3) {
            Log.d("TranService-" + tag, msg);
        }
    }

    public static void logDebugEx(String tag, String msg, Throwable throwable) {
        if (debuggable && logLevel <= 2) {
            Log.d("TranService-" + tag, msg, throwable);
        }
    }

    public static void logError(String tag, String msg) {
        Log.e("TranService-" + tag, msg);
    }

    public static void logErrorEx(String tag, String msg, Throwable throwable) {
        Log.e("TranService-" + tag, msg, throwable);
    }

    public static void logInfo(String tag, String msg) {
        if (debuggable && logLevel <= 4) {
            Log.i("TranService-" + tag, msg);
        }
    }

    public static void updateLogLevel() {
        if (debuggable) {
            logLevel = Log.VERBOSE;
        } else {
            logLevel = Log.INFO;
        }
    }

    public static boolean readDebugSwitch() {
        boolean enabled = false;
        try {
            enabled = SystemPropertiesHelper.getBoolean("persist.sys.assert.panic", false);
        } catch (UnsupportedApiException e) {
            // property cannot be read on this system; logging stays off
        }
        return enabled;
    }

    public static void refreshLogSwitch(Context context) {
        if (context == null) {
            return;
        }

        // Past the null check, the context itself is not read; a null context leaves the old
        // switch and level in place.
        debuggable = readDebugSwitch();

        Log.w("LogUtils", "vendorRefreshLogSwitch sDebuggable : " + debuggable);
        updateLogLevel();
    }

    public static void registerLogSwitchObserver(final Context context) {
        // The no-argument Handler binds to the calling thread's Looper, so this must be called on
        // a thread that has one; onChange runs there.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                LogUtils.onContextInit(context);
            }
        };
        context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("log_switch_type"), true, observer);
    }

    public static void logVerbose(String tag, String msg) {
        if (debuggable && logLevel <= 2) {
            Log.v("TranService-" + tag, msg);
        }
    }

    public static void logWarn(String tag, String msg) {
        Log.w("TranService-" + tag, msg);
    }

}
