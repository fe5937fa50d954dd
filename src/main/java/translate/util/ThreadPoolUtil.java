/*
 * Owns two background HandlerThreads, one for requests and one for callbacks, shared through
 * static fields. startThreads must run before anything is posted. Until then, and after
 * stopThreads clears the handlers, posts are dropped with a debug log instead of failing, and
 * getRequestHandler returns null.
 */
package translate.util;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadPoolUtil {
    public static HandlerThread callbackThread;

    public static HandlerThread requestThread;

    public static Handler callbackHandler;

    public static Handler requestHandler;

    public static void postCallback(Runnable command) {
        // The field is read once into a local, so a stopThreads that nulls it between the check
        // and the post cannot cause a NullPointerException here.
        Handler handler = callbackHandler;
        if (handler == null) {
            LogUtils.logDebug("ThreadPoolUtil", "mCallBackHandler is null , TranslateService is already died");
        } else {
            handler.post(command);
        }
    }

    public static void postRequest(Runnable command) {
        Handler handler = requestHandler;
        if (handler == null) {
            LogUtils.logDebug("ThreadPoolUtil", "mRequestHandler is null , TranslateService is already died");
        } else {
            handler.post(command);
        }
    }

    public static Handler getRequestHandler() {
        if (requestHandler == null) {
            LogUtils.logDebug("ThreadPoolUtil", "mRequestHandler is null , TranslateService is already died");
        }
        return requestHandler;
    }

    public static void startThreads() {
        callbackThread = new HandlerThread("asr_callback");
        callbackThread.start();
        callbackHandler = new Handler(callbackThread.getLooper());
        requestThread = new HandlerThread("asr_request");
        requestThread.start();
        requestHandler = new Handler(requestThread.getLooper());
    }

    public static void stopThreads() {
        if (callbackHandler != null) {
            // Pending messages are removed before quitSafely, so queued work is discarded, not
            // run; nulling the handler turns later posts into logged no-ops.
            callbackHandler.removeCallbacksAndMessages(null);
            callbackThread.quitSafely();
            callbackHandler = null;
        }
        if (requestHandler != null) {
            requestHandler.removeCallbacksAndMessages(null);
            requestThread.quitSafely();
            requestHandler = null;
        }
    }
}
