package app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts inside this process: a sent intent reaches, on the main thread, each registered
 * receiver whose filter matches it. One instance per process, whatever context it is asked with.
 */
public final class BroadcastManager {
    private static final String TAG = "BroadcastManager";
    private static BroadcastManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<Pair<BroadcastReceiver, IntentFilter>> mReceivers = new ArrayList<>();

    private BroadcastManager(Context context) {
        mContext = context;
    }

    public static synchronized BroadcastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BroadcastManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(new Pair<>(receiver, filter));
    }

    /** A receiver that was never registered is ignored. */
    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        mReceivers.removeIf(entry -> entry.first == receiver);
    }

    /** Whether any receiver matched. */
    public synchronized boolean sendBroadcast(Intent intent) {
        boolean matched = false;
        for (Pair<BroadcastReceiver, IntentFilter> entry : mReceivers) {
            if (entry.second.match(mContext.getContentResolver(), intent, false, TAG) >= 0) {
                BroadcastReceiver receiver = entry.first;
                mMainHandler.post(() -> receiver.onReceive(mContext, intent));
                matched = true;
            }
        }
        return matched;
    }
}
