/*
 * Serves clients through online translation only. Each entry point wraps the client's listener in
 * a ListenerDelegate, checks it with accepted, and queues the matching OnlineTranslateClient call
 * on one worker thread. Requests therefore run one at a time in arrival order. Only translate
 * calls the base class, which reports onTranslateStart; the list variants do not. release and
 * destroy both stop the worker and release the client.
 */
package com.coloros.translate.engine.online;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.translate.engine.ITranslateListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import engine.Engine;

/**
 * Online-only translation engine: each request goes to the online client on a worker thread and
 * its outcome straight to the client's listener. Empty parameters, or a released engine, answer
 * error 102. It has no offline packages.
 */
public class ColorOnlineTranslateEngine extends AbstractTranslateEngine implements Engine {

    /**
     * After shutdown, accepted turns away new requests, while requests already queued still run.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private final OnlineTranslateClient mOnlineTranslateClient;

    public ColorOnlineTranslateEngine(Context context) {
        super(context);
        mOnlineTranslateClient = new OnlineTranslateClient(context);
    }

    @Override
    public void translate(String from, String to, String inputText, ITranslateListener listener) throws RemoteException {
        super.translate(from, to, inputText, listener);
        ListenerDelegate delegate = new ListenerDelegate(listener);
        if (accepted(from, to, !TextUtils.isEmpty(inputText), delegate)) {
            // The current time in milliseconds, as text, serves as the request id, which the
            // client uses only in its log lines.
            String requestId = System.currentTimeMillis() + "";
            mExecutor.execute(() -> mOnlineTranslateClient.translateText(from, to, inputText, requestId, delegate));
        }
    }

    @Override
    public void translateList(String from, String to, List<String> texts, ITranslateListener listener) {
        ListenerDelegate delegate = new ListenerDelegate(listener);
        if (accepted(from, to, texts != null && !texts.isEmpty(), delegate)) {
            String requestId = System.currentTimeMillis() + "";
            mExecutor.execute(() -> mOnlineTranslateClient.translateTextList(from, to, texts, requestId, delegate));
        }
    }

    @Override
    public void translateListWithSmooth(String from, String to, List<String> texts, String joinedTexts,
            ITranslateListener listener) {
        ListenerDelegate delegate = new ListenerDelegate(listener);
        // Only joinedTexts is checked and sent; the texts list is not used.
        if (accepted(from, to, !TextUtils.isEmpty(joinedTexts), delegate)) {
            String requestId = System.currentTimeMillis() + "";
            mExecutor.execute(() -> mOnlineTranslateClient.translateSmooth(from, to, joinedTexts, requestId, delegate));
        }
    }

    /**
     * The empty-input check comes first, so empty input on a released engine reports the "empty"
     * message. Both rejections use code 102, and in both cases nothing is queued.
     */
    private boolean accepted(String from, String to, boolean hasText, ListenerDelegate delegate) {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || !hasText) {
            delegate.onError("from, to or text is empty", 102);
            return false;
        }
        if (mExecutor.isShutdown()) {
            delegate.onError("engine is already died", 102);
            return false;
        }
        return true;
    }

    @Override
    public boolean existsOfflinePackage(String from, String to) {
        return false;
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void destroy() {
        mExecutor.shutdown();
        mOnlineTranslateClient.release();
    }
}
