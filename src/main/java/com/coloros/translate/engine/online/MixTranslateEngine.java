/*
 * Translates text by racing an online request against a local offline engine and merging what
 * comes back into one answer per request. When the network is up, each translate call submits the
 * online request to a four-thread pool and schedules an 8-second timeout on a shared Timer; short
 * single texts also start an offline request at once. Both requests report through an
 * EngineCallback into one ResultState, which decides under its lock what reaches the client
 * listener. Without network, or when the timeout finds nothing delivered, an offline request runs
 * on a fresh offline-only ResultState. destroy nulls the pool that every entry point checks.
 */
package com.coloros.translate.engine.online;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.coloros.translate.engine.ITranslateListener;
import com.coloros.translate.engine.info.TranslateResult;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import engine.Engine;

import network.NetworkUtils;

import offline.OfflineTranslateCallback;
import offline.OfflineTranslateEngine;

import provider.OfflineEngineProvider;

import translate.util.LogUtils;

public class MixTranslateEngine extends AbstractTranslateEngine implements Engine {

    private static final String TAG = "MixTranslateEngine";

    /**
     * Runs both online and offline work; destroy shuts it down and sets it to null, after which
     * each entry point reports error 102 instead of submitting.
     */
    public ExecutorService mFixedThreadExecutor = null;

    /**
     * May be null if the provider has no offline engine; each offline path checks it before use.
     */
    public OfflineTranslateEngine mOfflineTranslateEngine;

    /**
     * Set once in the constructor; destroy releases it without a null check.
     */
    public OnlineTranslateClient mOnlineTranslateClient;

    /** Shared by all requests; each schedules its own timeout task on it. */
    public Timer mTimer;

    public MixTranslateEngine(Context context) {
        super(context);
        // Four threads, so up to four online or offline tasks run at once and further ones wait in
        // the queue.
        mFixedThreadExecutor = Executors.newFixedThreadPool(4);
        mOfflineTranslateEngine = OfflineEngineProvider.getEngine(context);
        mOnlineTranslateClient = new OnlineTranslateClient(context);
    }

    @Override
    public boolean existsOfflinePackage(String from, String to) {
        if (mOfflineTranslateEngine == null) {
            LogUtils.logWarn(TAG, "offline engine is not existed");
            return false;
        }
        return mOfflineTranslateEngine.existsOfflinePackage(from, to);
    }

    /**
     * Submits one offline translation to the pool; the outcome reaches callback through its
     * OfflineTranslateCallback side, not through a return value.
     */
    public final void translateOffline(final String from, final String to, final String inputText, final String requestId,
            final EngineCallback callback, final boolean hasExceptionCallback) throws RemoteException {
        LogUtils.logDebug(TAG, "translateOffline, from = " + from + ", to = " + to + ", inputText = " + inputText + ", requestId = " + requestId);
        if (mFixedThreadExecutor == null) {
            LogUtils.logDebug(TAG, "translateOffline, engine is already died, return error!");
            if (callback != null) {
                // EngineCallback routes onError to ResultState.onOnlineError, so this pool-gone
                // error takes the online-error path of the request state.
                callback.onError("mFixedThreadExecutor is null, engine died", 102);
            }
            return;
        }
        if (mOfflineTranslateEngine == null) {
            // Reported as an offline error, so a short text's online outcome is not held back
            // waiting for an offline result that never comes.
            if (callback != null) {
                callback.onOfflineError();
            }
            return;
        }
        mFixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Checked again because the task runs later, on a pool thread.
                if (mOfflineTranslateEngine != null)
                    mOfflineTranslateEngine.translate(from, to, inputText, callback);
                else
                    LogUtils.logDebug(TAG, "translateOffline mZiyanAcmeOfflineTranslateEngine is null");
            }
        });
    }

    /**
     * List counterpart of translateOffline, submitting translateList for the whole input list as
     * one task.
     */
    public final void translateOfflineList(final String from, final String to, final List<String> inputTextList,
            final String requestId, final EngineCallback callback, final boolean hasExceptionCallback) throws RemoteException {
        LogUtils.logDebug(TAG, "translateOfflineList, from = " + from + ", to = " + to + ", inputTextList = " + inputTextList + ", requestId = " + requestId);
        if (mFixedThreadExecutor == null) {
            LogUtils.logDebug(TAG, "translateOffline, engine is already died, return error!");
            if (callback != null) {
                callback.onError("mFixedThreadExecutor is null, engine died", 102);
            }
            return;
        }
        if (mOfflineTranslateEngine == null) {
            if (callback != null) {
                // Unlike translateOffline, a missing engine is reported through onError, which
                // EngineCallback routes to ResultState.onOnlineError; every caller passes a list
                // state whose shortText is false, so the error reaches the listener at once.
                callback.onError("mOfflineTranslateEngine is null", 102);
            }
            return;
        }
        mFixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mOfflineTranslateEngine != null)
                    mOfflineTranslateEngine.translateList(from, to, inputTextList, callback);
                else
                    LogUtils.logDebug(TAG, "translateOffline mZiyanAcmeOfflineTranslateEngine is null");
            }
        });
    }

    /**
     * Hands the text to the online client on a pool thread, together with the EngineCallback, so
     * whatever the client reports through onResult, onError or onResultList lands on the online
     * side of ResultState.
     */
    public final void translateOnline(final String from, final String to, final String inputText,
            final String requestId, final EngineCallback callback) throws RemoteException {
        LogUtils.logDebug(TAG, "translateOnline , requestId = " + requestId + ", from = " + from + ", to = " + to + ", inputText = " + inputText);
        if (mFixedThreadExecutor == null) {
            LogUtils.logWarn(TAG, "translateOnline, engine is already died, return error!");
            if (callback != null) {
                callback.onError("engine is already died", 102);
            }
            return;
        }
        mFixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mOnlineTranslateClient.translateText(from, to, inputText, requestId, callback);
            }
        });
    }

    /**
     * Same as translateOnline, but passes the whole list of texts to translateTextList.
     */
    public final void translateOnlineList(final String from, final String to, final List<String> inputTexts,
            final String requestId, final EngineCallback callback) throws RemoteException {
        LogUtils.logDebug(TAG, "translateOnlineList , requestId = " + requestId + ", from = " + from + ", to = " + to + ", inputTexts = " + inputTexts);
        if (mFixedThreadExecutor == null) {
            LogUtils.logWarn(TAG, "translateOnline, engine is already died, return error!");
            if (callback != null) {
                callback.onError("engine is already died", 102);
            }
            return;
        }
        mFixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mOnlineTranslateClient.translateTextList(from, to, inputTexts, requestId, callback);
            }
        });
    }

    /**
     * Same pattern, passing one separator-joined string to translateSmooth.
     */
    public final void translateOnlineListWithSmooth(final String from, final String to, final String inputTexts,
            final String requestId, final EngineCallback callback) throws RemoteException {
        LogUtils.logDebug(TAG, "translateOnlineListWithSmooth , requestId = " + requestId + ", from = " + from + ", to = " + to);
        if (mFixedThreadExecutor == null) {
            LogUtils.logWarn(TAG, "translateOnlineListWithSmooth, engine is already died, return error!");
            if (callback != null) {
                callback.onError("engine is already died", 102);
            }
            return;
        }
        mFixedThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                mOnlineTranslateClient.translateSmooth(from, to, inputTexts, requestId, callback);
            }
        });
    }

    @Override
    public void release() {
        destroy();
    }

    /**
     * Shuts the pool down (queued tasks still run, new ones are refused), cancels the Timer so
     * pending 8-second timeouts are discarded, then destroys the offline engine and releases the
     * online client. mTimer becomes null and would be recreated by a later online request.
     */
    @Override
    public void destroy() {
        if (mFixedThreadExecutor != null) {
            mFixedThreadExecutor.shutdown();
            mFixedThreadExecutor = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mOfflineTranslateEngine != null) {
            mOfflineTranslateEngine.destroy();
        }
        mOnlineTranslateClient.release();
    }

    /**
     * Validates input, then picks a route. Example: "hello" (5 chars) with network starts online
     * and offline on one shared state and arms the timeout; a 60-char text starts only online plus
     * the timeout; with no network only an offline request runs, on an offline-only state.
     */
    @Override
    public void translate(final String from, final String to, final String inputText, final ITranslateListener listener)
            throws RemoteException {
        super.translate(from, to, inputText, listener);
        if (listener == null) {
            LogUtils.logWarn(TAG, "translate listener is null, just return!");
            return;
        }
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || TextUtils.isEmpty(inputText)) {
            LogUtils.logWarn(TAG, "translate some param is null, just return!");
            listener.onError("translate from to or inputText is empty", 102);
            return;
        }
        // Under 50 chars counts as short, so exactly 50 is not; short texts get both engines so
        // their results can be merged.
        final boolean isShortText = inputText.length() < 50;
        // Millisecond timestamp as a string, so requests started in the same millisecond share an
        // id.
        final String requestId = System.currentTimeMillis() + "";
        // Not offline-only, so for short text the state waits for both sides before delivering.
        final ResultState resultState = new ResultState(listener, isShortText, false);
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Only the delivered flags count: a short-text result still cached while waiting
                // for its partner does not stop this fallback.
                if (!resultState.isResultDelivered() && !resultState.isOnlineErrorDelivered() && !resultState.isOfflineResultDelivered() && !resultState.isOfflineErrorDelivered()) {
                    //超时仍未回调客户端的话就再请求一次离线
                    LogUtils.logDebug(TAG, "translate not callback to client in 8s so translate offline again");
                    // A separate offline-only state, so this retry delivers its own result or
                    // error without waiting for any online outcome.
                    ResultState resultStateForOfflineOverTime = new ResultState(listener, isShortText, true);
                    EngineCallback engineCallbackForOfflineOverTime = new EngineCallback(resultStateForOfflineOverTime, true);
                    try {
                        translateOffline(from, to, inputText, requestId, engineCallbackForOfflineOverTime, true);
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    }
                }
            }
        };
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            EngineCallback engineCallbackOnline = new EngineCallback(resultState, true);
            LogUtils.logDebug(TAG, "translate net is ok --> translateOnline");
            translateOnline(from, to, inputText, requestId, engineCallbackOnline);
            //开启定时器，时间为8s，8s没有回调就触发超时，再次请求离线
            if (mTimer == null) {
                mTimer = new Timer();
            }
            // 8 * 1000 = 8000 ms; the task runs on the Timer's single background thread.
            mTimer.schedule(timerTask, 8 * 1000);
            if (isShortText) {
                LogUtils.logDebug(TAG, "translate net is ok && translate text less than 50 chars --> translateOffline");
                // A second EngineCallback on the same resultState, so online and offline outcomes
                // meet in one arbiter.
                EngineCallback engineCallbackOffline = new EngineCallback(resultState, true);
                translateOffline(from, to, inputText, requestId, engineCallbackOffline, false);
            }
        } else {
            LogUtils.logDebug(TAG, "translate net is no --> offline only");
            // offlineOnly is true because no online result will ever feed this state.
            ResultState resultStateForLocalOnly = new ResultState(listener, isShortText, true);
            EngineCallback engineCallbackForLocal = new EngineCallback(resultStateForLocalOnly, true);
            translateOffline(from, to, inputText, requestId, engineCallbackForLocal, true);
        }
    }

    /**
     * Same flow as translate except that no offline request is raced: with network only the online
     * list runs plus the 8-second fallback, and list states are never short, so nothing is cached
     * for merging.
     */
    @Override
    public void translateList(final String from, final String to, final List<String> inputTextList, final ITranslateListener listener)
            throws RemoteException {
        if (listener == null) {
            LogUtils.logWarn(TAG, "translateList listener is null, just return!");
            return;
        }
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || inputTextList == null || inputTextList.size() == 0) {
            LogUtils.logWarn(TAG, "translateList some param is null, just return!");
            listener.onError("translatelist from to or inputText is empty", 102);
            return;
        }
        final String requestId = System.currentTimeMillis() + "";
        final ResultState resultState = new ResultState(listener, false, false);
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!resultState.isResultDelivered() && !resultState.isOnlineErrorDelivered() && !resultState.isOfflineResultDelivered() && !resultState.isOfflineErrorDelivered()) {
                    //超时仍未回调客户端的话就再请求一次离线
                    LogUtils.logDebug(TAG, "translateList not callback to client in 8s so translate offline again");
                    ResultState resultStateForOfflineOverTime = new ResultState(listener, false, true);
                    // singleResult false makes onOfflineResults route the list to
                    // onOfflineResultList.
                    EngineCallback engineCallbackForOfflineOverTime = new EngineCallback(resultStateForOfflineOverTime, false);
                    try {
                        translateOfflineList(from, to, inputTextList, requestId, engineCallbackForOfflineOverTime, true);
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    }
                }
            }
        };
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            EngineCallback engineCallbackOnline = new EngineCallback(resultState, false);
            LogUtils.logDebug(TAG, "translateList net is ok --> translateOnline");
            translateOnlineList(from, to, inputTextList, requestId, engineCallbackOnline);
            //开启定时器，时间为8s，8s没有回调就触发超时，再次请求离线
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.schedule(timerTask, 8 * 1000);

        } else {
            LogUtils.logDebug(TAG, "translateList net is no --> translateOffline");
            ResultState resultStateForLocalOnly = new ResultState(listener, false, true);
            EngineCallback engineCallbackForLocal = new EngineCallback(resultStateForLocalOnly, false);
            translateOfflineList(from, to, inputTextList, requestId, engineCallbackForLocal, true);
        }
    }

    /**
     * The online side sends the separator-joined string while offline runs translate
     * inputTextList; only the joined string is checked for emptiness.
     */
    @Override
    public void translateListWithSmooth(final String from, final String to, final List<String> inputTextList,
            final String inputTextListWithSeparator, final ITranslateListener listener) throws RemoteException {
        if (listener == null) {
            LogUtils.logWarn(TAG, "translattranslateWithSmootheList listener is null, just return!");
            return;
        }
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || TextUtils.isEmpty(inputTextListWithSeparator)) {
            //TODO add error check inputTextlist
            LogUtils.logWarn(TAG, "translateWithSmooth some param is null, just return!");
            listener.onError("translateWithSmooth from to or inputText is empty", 102);
            return;
        }
        final String requestId = System.currentTimeMillis() + "";
        final ResultState resultState = new ResultState(listener, false, false);
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (!resultState.isResultDelivered() && !resultState.isOnlineErrorDelivered() && !resultState.isOfflineResultDelivered() && !resultState.isOfflineErrorDelivered()) {
                    //超时仍未回调客户端的话就再请求一次离线
                    LogUtils.logDebug(TAG, "translateWithSmooth not callback to client in 8s so translate offline again");
                    ResultState resultStateForOfflineOverTime = new ResultState(listener, false, true);
                    EngineCallback engineCallbackForOfflineOverTime = new EngineCallback(resultStateForOfflineOverTime, false);
                    try {
                        translateOfflineList(from, to, inputTextList, requestId, engineCallbackForOfflineOverTime, true);
                    } catch (RemoteException remoteException) {
                        remoteException.printStackTrace();
                    }
                }
            }
        };
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            EngineCallback engineCallbackOnline = new EngineCallback(resultState, false);
            LogUtils.logDebug(TAG, "translateWithSmooth net is ok --> translateOnline");
            translateOnlineListWithSmooth(from, to, inputTextListWithSeparator, requestId, engineCallbackOnline);
            //开启定时器，时间为8s，8s没有回调就触发超时，再次请求离线
            if (mTimer == null) {
                mTimer = new Timer();
            }
            mTimer.schedule(timerTask, 8 * 1000);
        } else {
            LogUtils.logDebug(TAG, "translateWithSmooth net is no --> translateOffline");
            ResultState resultStateForLocalOnly = new ResultState(listener, false, true);
            EngineCallback engineCallbackForLocal = new EngineCallback(resultStateForLocalOnly, false);
            translateOfflineList(from, to, inputTextList, requestId, engineCallbackForLocal, true);
        }
    }

    /**
     * Per-request arbiter. The *Arrived flags record which callbacks came in, and the *Delivered
     * flags record what was passed to the listener and are read by the timeout. cachedResult holds
     * the first single result of a short-text pair until its partner arrives. Its methods are
     * synchronized, as the online and offline callbacks and the timer run on different threads.
     */
    public static class ResultState {

        public boolean resultDelivered;

        public boolean onlineErrorDelivered;

        public boolean offlineResultDelivered;

        public boolean offlineErrorDelivered;

        public TranslateResult cachedResult;

        public boolean onlineArrived;

        public boolean offlineArrived;

        public boolean onlineErrorArrived;

        public boolean offlineErrorArrived;

        public ITranslateListener listener;

        /**
         * When true, a single result from one side is held until the other side's result or error
         * arrives.
         */
        public boolean shortText;

        /**
         * When true, offline results and errors go straight to the listener; set for the
         * no-network and timeout requests.
         */
        public boolean offlineOnly;

        public ResultState(ITranslateListener listener, boolean shortText, boolean offlineOnly) {
            super();
            this.listener = listener;
            this.shortText = shortText;
            this.offlineOnly = offlineOnly;
        }

        /**
         * Short-text example: if offline fails first, nothing is sent and a later online result or
         * error goes out directly; if online already returned, its cached result becomes the final
         * answer; if online also failed, or no online request feeds this state, this error is what
         * the client sees.
         */
        public synchronized void onOfflineError(String message, int errorCode) throws RemoteException {
            LogUtils.logDebug(TAG, "onErrorOffLine");
            offlineErrorArrived = true;
            if (offlineOnly || onlineErrorArrived) {
                listener.onError(message, errorCode);
                offlineErrorDelivered = true;
            } else {
                if (onlineArrived) {
                    listener.onResult(cachedResult);
                    resultDelivered = true;
                }
            }
        }

        /**
         * For a short text whose offline side has not failed, the error is held back: a cached
         * offline result is delivered instead, or, if offline is still running, nothing is sent
         * and the offline callback finishes the request. In every other case the online error goes
         * to the listener.
         */
        public synchronized void onOnlineError(String message, int errorCode) throws RemoteException {
            LogUtils.logDebug(TAG, "onErrorOnLine");
            onlineErrorArrived = true;
            if (shortText && !offlineErrorArrived) {
                if (offlineArrived) {
                    listener.onResult(cachedResult);
                    offlineResultDelivered = true;
                }
            } else {
                LogUtils.logDebug(TAG, "onErrorOnLine call back to client message is " + message + " errorCode is " + errorCode);
                listener.onError(message, errorCode);
                onlineErrorDelivered = true;
            }
        }

        /**
         * With offlineOnly, a non-null result goes straight out and a null one is dropped.
         * Otherwise, if online came first, the offline explainList is copied into the cached
         * online result and the merged object is delivered. If online already failed, the offline
         * result is delivered as is. If online has not arrived, the offline result is cached and
         * later receives the online translationList.
         */
        public synchronized void onOfflineResult(TranslateResult translateResult) throws RemoteException {
            LogUtils.logDebug(TAG, "onResultOffLine");
            offlineArrived = true;
            if (offlineOnly) {
                if (translateResult != null) {
                    LogUtils.logDebug(TAG, "onResultOffLine callback to client translateResult is : " + translateResult.toString());
                    listener.onResult(translateResult);
                    offlineResultDelivered = true;
                }
                return;
            }
            if (onlineArrived) {
                if (cachedResult != null && translateResult != null) {
                    // Online supplies translationList and offline supplies explainList; if either
                    // object is null nothing is delivered here.
                    cachedResult.explainList = translateResult.explainList;
                    LogUtils.logDebug(TAG, "onResultOffLine callback to client mTranslateResultMix is : " + cachedResult.toString());
                    listener.onResult(cachedResult);
                    offlineResultDelivered = true;
                }
            } else if (onlineErrorArrived) {
                listener.onResult(translateResult);
                offlineResultDelivered = true;
            } else { //缓存离线结果，等待在线结果
                cachedResult = translateResult;
            }
        }

        /**
         * A list is never merged: it is delivered only while no single result is cached, and a
         * null list is dropped without setting any delivered flag.
         */
        public synchronized void onOfflineResultList(List<TranslateResult> translateResults) throws RemoteException {
            LogUtils.logDebug(TAG, "onResultOffLineList");
            offlineArrived = true;
            if (translateResults != null && cachedResult == null) {
                listener.onResultList(translateResults);
                offlineResultDelivered = true;
            }
        }

        /**
         * Mirror of onOfflineResult for the online side.
         */
        public synchronized void onOnlineResult(TranslateResult translateResult) throws RemoteException {
            LogUtils.logDebug(TAG, "onResultOnLine");
            onlineArrived = true;
            // Offline has not answered yet, so the online result waits in cachedResult;
            // resultDelivered stays false, so the 8-second timeout can still fire.
            if (shortText && !offlineArrived && !offlineErrorArrived) {
                cachedResult = translateResult;
                return;
            }
            // A null online result is dropped without setting resultDelivered.
            if (translateResult != null) {
                if (cachedResult == null) {
                    listener.onResult(translateResult);
                    resultDelivered = true;
                    LogUtils.logDebug(TAG, "onResultOnLine callback to client translateResult is :" + translateResult.toString());
                } else {
                    // cachedResult here is the offline result, so the delivered object carries its
                    // own explainList plus the online translationList.
                    cachedResult.translationList = translateResult.translationList;
                    listener.onResult(cachedResult);
                    resultDelivered = true;
                    LogUtils.logDebug(TAG, "onResultOnLine callback to client mTranslateResultMix is :" + cachedResult.toString());
                }
            }
        }

        /**
         * Same rule as onOfflineResultList; a null list leaves resultDelivered false, so the
         * timeout fallback can still run.
         */
        public synchronized void onOnlineResultList(List<TranslateResult> translateResults) throws RemoteException {
            LogUtils.logDebug(TAG, "onResultOnLineList");
            onlineArrived = true;
            if (translateResults != null && cachedResult == null) {
                listener.onResultList(translateResults);
                resultDelivered = true;
            }
        }

        /**
         * These four getters are read by the timeout task on the Timer thread.
         */
        public synchronized boolean isResultDelivered() {
            return resultDelivered;
        }

        /**
         * Returns true if an online error has been delivered through
         * {@link ITranslateListener#onError(String, int)}.
         */
        public synchronized boolean isOnlineErrorDelivered() {
            return onlineErrorDelivered;
        }

        public synchronized boolean isOfflineResultDelivered() {
            return offlineResultDelivered;
        }

        public synchronized boolean isOfflineErrorDelivered() {
            return offlineErrorDelivered;
        }

    }

    /**
     * Adapter that one request gives to both engines: the ITranslateListener methods feed the
     * online side of a ResultState and the OfflineTranslateCallback methods feed its offline side.
     * RemoteException from the client listener is printed and swallowed here, so it never reaches
     * the engine that reported.
     */
    public static class EngineCallback extends ITranslateListener.Stub implements OfflineTranslateCallback {

        public ResultState resultState;

        /**
         * True for translate, false for the list requests; decides how onOfflineResults is routed.
         */
        public boolean singleResult;

        public EngineCallback(ResultState resultState, boolean singleResult) {
            super();
            this.resultState = resultState;
            this.singleResult = singleResult;
        }

        /**
         * Start events are dropped here rather than forwarded.
         */
        @Override
        public void onTranslateStart() throws RemoteException {
        }

        @Override
        public void onResult(TranslateResult translateResult) throws RemoteException {
            if (resultState != null) {
                try {
                    resultState.onOnlineResult(translateResult);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(String message, int errorCode) throws RemoteException {
            if (resultState != null) {
                try {
                    resultState.onOnlineError(message, errorCode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onResultList(List<TranslateResult> translateResults) throws RemoteException {
            if (resultState != null) {
                try {
                    resultState.onOnlineResultList(translateResults);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onOfflineError() {
            try {
                // The offline side gives no details, so the error the listener may see carries the
                // fixed message "error info" and code 102.
                resultState.onOfflineError("error info", 102);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onOfflineResults(List<TranslateResult> result) {
            LogUtils.logDebug(TAG, "transate result has calback");
            if (singleResult) {//是单个翻译的回调
                if (resultState != null) {
                    // Only the first element is used; an empty list throws
                    // IndexOutOfBoundsException.
                    TranslateResult translateResult = result.get(0);
                    LogUtils.logDebug(TAG, "translate result=" + translateResult.rawText);
                    try {
                        resultState.onOfflineResult(translateResult);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            } else { //list 翻译的回调
                if (resultState != null) {
                    LogUtils.logDebug(TAG, "translate result=" + result.toString());
                    try {
                        resultState.onOfflineResultList(result);
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }

            }
        }
    }
}
