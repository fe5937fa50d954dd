/*
 * Handler base class that holds its host only weakly, so queued messages do not keep the host
 * alive. Messages that arrive after the host is collected are dropped silently, and subclasses
 * handle the rest in onMessage with the live host.
 */
package translate.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakRefHandler<T> extends Handler {

    public final WeakReference<T> ref;

    public WeakRefHandler(T host) {
        ref = new WeakReference<>(host);
    }

    public WeakRefHandler(T host, Looper looper) {
        super(looper);
        ref = new WeakReference<>(host);
    }

    @Override
    public final void handleMessage(Message msg) {
        T host = ref.get();
        if (host != null) {
            onMessage(msg, host);
        }
    }

    public abstract void onMessage(Message msg, T host);
}
