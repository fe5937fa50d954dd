package app.context;

import android.app.ActivityThread;
import android.content.Context;

/**
 * The application context for code that is handed none: the process's current application.
 */
public final class AppContext {

    private AppContext() {
    }

    public static Context get() {
        return ActivityThread.currentApplication();
    }
}
