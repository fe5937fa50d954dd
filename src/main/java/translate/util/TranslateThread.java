/*
 * Provides one lazily started background-priority HandlerThread shared by the process. The thread
 * object is made in the static initializer but started only on the first getHandler or getLooper
 * call, through double-checked locking on the volatile handler. runOrPost runs work inline when
 * already on that thread and posts it otherwise.
 */
package translate.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class TranslateThread {
    public static volatile Handler handler;
    public static final HandlerThread thread;

    static {
        HandlerThread handlerThread = new HandlerThread("TranslateHanderThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread = handlerThread;
        new Handler(Looper.getMainLooper());
    }

    public static Handler getHandler() {
        ensureInitialized();
        return handler;
    }

    public static Looper getLooper() {
        ensureInitialized();
        return thread.getLooper();
    }

    public static void ensureInitialized() {
        if (handler == null) {
            synchronized (TranslateThread.class) {
                if (handler == null) {
                    // The second null check under the lock stops start from being called twice,
                    // which Thread would reject with an exception.
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
            }
        }
    }

    public static void runOrPost(Runnable r) {
        if (Looper.myLooper() == getHandler().getLooper()) {
            r.run();
        } else {

            getHandler().post(r);
        }
    }
}
