/*
 * Runs speech recognition over an OkHttp WebSocket. start checks the network, cancels any earlier
 * socket, resets the retry count and opens a socket to RouteHelper.getAsrUrl(). On open, a JSON
 * start command built from langs, mode and sentenceMode goes out; after that, text frames reach
 * onPartialText and binary frames reach onTranslation. A failure schedules connect again on
 * ThreadPoolUtil's request handler, up to MAX_RECONNECT times. One ReentrantLock guards webSocket,
 * stopped and the retry count, and events from a socket that is no longer webSocket are dropped.
 */
package app.asr;

import android.content.Context;
import android.util.Pair;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.supplier.SupplierListParser;

import com.coloros.translate.engine.common.net.HttpClientFactory;
import com.coloros.translate.engine.common.utils.ErrorCode;

import com.coloros.translate.engine.asr.params.AsrParameter;
import com.coloros.translate.engine.asr.params.MtParameter;
import com.coloros.translate.engine.asr.params.MtTargetParameter;
import com.coloros.translate.engine.asr.params.Parameter;
import com.coloros.translate.engine.asr.params.Params;
import com.google.gson.Gson;

import okio.ByteString;

import translate.util.LogUtils;
import translate.util.RouteHelper;
import translate.util.SignatureUtils;
import translate.util.ThreadPoolUtil;

import network.NetworkUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * WebSocket 生命周期管理.
 */

public class WsManager implements SpeechRecognizer {

    /**
     * Static, so every WsManager shares it. Only start resets it to 0, so a successful reconnect
     * does not clear earlier failures.
     */
    public static int reconnectCount = 0;
    private static final long RECONNECT_TIME = 2000;
    public Context context;
    public boolean reconnectEnabled;
    public SocketListener socketListener;

    private static final String TAG = "WsManager";
    /** Reconnects in a row after failures before the session gives up. */
    private static final int MAX_RECONNECT = 3;
    private static final int SAMPLE_RATE = 16000;

    private static OkHttpClient sClient;

    private final Lock lock = new ReentrantLock();
    private AsrListener callback;
    private Pair<String, String> langs;
    private int mode;
    private boolean sentenceMode;
    private WebSocket webSocket;
    /**
     * Starts true, so connect does nothing until start runs. stop and release set it again so that
     * pending reconnects open nothing.
     */
    private boolean stopped = true;
    /**
     * A single Runnable instance lets cancelReconnect remove exactly what onFailure posted.
     */
    private final Runnable reconnectTask = this::connect;

    private WsManager(WsManagerBuilder builder) {
        this.context = builder.context;
        this.reconnectEnabled = builder.reconnectEnabled;
    }

    public static class WsManagerBuilder {
        private final Context context;
        private boolean reconnectEnabled;

        public WsManagerBuilder(Context context) {
            this.context = context;
        }

        public WsManagerBuilder setReconnectEnabled(boolean reconnectEnabled) {
            this.reconnectEnabled = reconnectEnabled;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }

    private static synchronized OkHttpClient client() {
        // One client serves all instances. It is built lazily under the class lock, with a 10
        // second connect timeout.
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
                    .addInterceptor(new HttpClientFactory.HeaderInterceptor()).build();
        }
        return sClient;
    }

    /** The subtitle plan flag (1) asks the server for word times. */
    @Override
    public void setMode(int type) {
        mode = type;
    }

    /** Sentence (screen) mode: the server leaves punctuation out. */
    @Override
    public void setSentenceMode(boolean sentenceMode) {
        this.sentenceMode = sentenceMode;
    }

    @Override
    public void setParams(Pair<String, String> langs) {
        this.langs = langs;
    }

    @Override
    public void setCallback(AsrListener listener) {
        callback = listener;
    }

    /**
     * Opens a new connection; the start command goes out once it is open. Without a network the
     * callback gets the NO_NETWORK status and nothing is opened.
     */
    @Override
    public void start() {
        AsrListener listener = callback;
        // Checked before locking, so an offline start leaves any existing socket and the stopped
        // flag unchanged.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (listener != null) {
                listener.onStatus(ErrorCode.NO_NETWORK.getCode(), ErrorCode.NO_NETWORK.getMessage());
            }
            return;
        }
        lock.lock();
        try {
            // The old socket is cancelled and removed from webSocket, so its late events fail the
            // current check.
            closeSocket(true);
            stopped = false;
            reconnectCount = 0;
        } finally {
            lock.unlock();
        }
        if (listener != null) {
            // onStart is delivered before connect, ahead of any onOpen for this session.
            listener.onStart();
        }
        connect();
    }

    private void connect() {
        lock.lock();
        try {
            // A reconnect posted before stop or release finds stopped set and returns.
            if (stopped) {
                return;
            }
            socketListener = new SocketListener();
            try {
                // Request.Builder.url throws IllegalArgumentException for an unusable URL. That
                // path reaches onFailure with a null socket and is retried like a network failure;
                // onFailure can take the lock again because the lock is reentrant.
                Request request = new Request.Builder().url(RouteHelper.getAsrUrl()).build();
                webSocket = client().newWebSocket(request, socketListener);
            } catch (IllegalArgumentException e) {
                socketListener.onFailure(null, e, null);
            }
        } finally {
            lock.unlock();
        }
    }

    /** Ends the session: the server finishes what it has heard, then the connection closes. */
    @Override
    public void stop() {
        lock.lock();
        try {
            stopped = true;
            cancelReconnect();
            if (webSocket != null) {
                // Code 1000 is a normal closure. The callback's onFinish comes later, through
                // onClosed and finish.
                webSocket.close(1000, "stop");
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void release() {
        lock.lock();
        try {
            // Unlike stop, this cancels the socket at once and clears the callback. The cancelled
            // socket's failure event then fails the current check, so no onFinish is delivered.
            stopped = true;
            cancelReconnect();
            closeSocket(true);
            callback = null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Sends one binary frame of 16 kHz mono 16-bit PCM. An empty frame marks the end of the audio.
     * False when there is no open connection or its queue is full.
     */
    @Override
    public boolean feedAudio(byte[] audio) {
        // Reads webSocket without the lock; a null after a failure or close just gives false.
        WebSocket socket = webSocket;
        return socket != null && audio != null && socket.send(ByteString.of(audio));
    }

    private void closeSocket(boolean cancel) {
        if (webSocket != null) {
            if (cancel) {
                // cancel drops the connection without a close handshake.
                webSocket.cancel();
            }
            webSocket = null;
        }
    }

    private void cancelReconnect() {
        android.os.Handler handler = ThreadPoolUtil.getRequestHandler();
        if (handler != null) {
            handler.removeCallbacks(reconnectTask);
        }
    }

    /** The start command: languages, audio format and the translations wanted. */
    private String startCommand() {
        AsrParameter asr = new AsrParameter();
        asr.setSampleRate(SAMPLE_RATE);
        asr.setChannel(1);
        asr.setEncoding("pcm");
        // Example: langs ("en", "zh") with mode 1 and sentenceMode true gives language "en",
        // target "zh", word times on and punctuation off. Null langs leave both languages null.
        asr.setLanguage(langs != null ? langs.first : null);
        asr.setUseTime(mode == 1);
        asr.setPunctuate(!sentenceMode);
        MtTargetParameter target = new MtTargetParameter();
        target.setTo(langs != null ? langs.second : null);
        target.setUseFinalTran(true);
        MtParameter mt = new MtParameter();
        mt.setTarget(Collections.singletonList(target));
        Params params = new Params();
        params.setAsr(asr);
        params.setMt(mt);
        Parameter parameter = new Parameter();
        parameter.setCommand("start");
        parameter.setParams(params);
        return new Gson().toJson(parameter);
    }

    /**
     * Events of the current connection go to the callback; those of a connection already replaced
     * or released are dropped.
     */
    public class SocketListener extends WebSocketListener {
        /** Under the lock, so an open that races connect() waits until the socket is kept. */
        private boolean current(WebSocket socket) {
            lock.lock();
            try {
                return socket != null && socket.equals(webSocket);
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onOpen(WebSocket socket, Response response) {
            AsrListener listener = callback;
            if (!current(socket) || listener == null) {
                return;
            }
            // The start command is sent before the callback hears of the open.
            socket.send(startCommand());
            listener.onOpen(response);
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            AsrListener listener = callback;
            if (current(socket) && listener != null) {
                listener.onPartialText(text);
            }
        }

        @Override
        public void onMessage(WebSocket socket, ByteString bytes) {
            AsrListener listener = callback;
            if (current(socket) && listener != null) {
                listener.onTranslation(bytes);
            }
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answering the server's close with code 1000 completes the handshake, so onClosed
            // follows.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            finish(socket);
        }

        /** Retried after RECONNECT_TIME unless stopped or retried too often. */
        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            AsrListener listener = callback;
            // A null socket comes only from connect's IllegalArgumentException path and skips the
            // staleness check. Without a callback, nothing is retried or reported.
            if (socket != null && !current(socket) || listener == null) {
                return;
            }
            LogUtils.logError(TAG, "onFailure " + t);
            listener.onError(ErrorCode.FAILED.getCode(), String.valueOf(t.getMessage()));
            android.os.Handler handler = ThreadPoolUtil.getRequestHandler();
            lock.lock();
            try {
                webSocket = null;
                // With MAX_RECONNECT 3, failures one to three raise reconnectCount to 1, 2 and 3,
                // and each posts connect after 2000 ms with status "reconnect n". The fourth
                // failure finds 3 and falls through to onFinish. Disabled reconnect, a stopped
                // session or a missing handler reach onFinish at once.
                if (reconnectEnabled && !stopped && reconnectCount < MAX_RECONNECT && handler != null) {
                    reconnectCount++;
                    handler.postDelayed(reconnectTask, RECONNECT_TIME);
                    listener.onStatus(ErrorCode.FAILED.getCode(), "reconnect " + reconnectCount);
                    return;
                }
            } finally {
                lock.unlock();
            }
            // The early return above still unlocks through finally; this call runs after the lock
            // is released.
            listener.onFinish();
        }

        private void finish(WebSocket socket) {
            AsrListener listener = callback;
            lock.lock();
            try {
                // current takes the same lock again, which the reentrant lock allows. Closing
                // events from a replaced socket are ignored here.
                if (!current(socket)) {
                    return;
                }
                webSocket = null;
            } finally {
                lock.unlock();
            }
            // The listener was read before locking, and onFinish runs after the lock is released.
            if (listener != null) {
                listener.onFinish();
            }
        }
    }
}
