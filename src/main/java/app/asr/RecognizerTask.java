/*
 * Drives one recognition session on an engine that startEngine builds as a WsManager and then
 * reuses. The public start, stop and sendAudioData hand work to the connector handler, while
 * startSync, stopSync and sendAudioSync check the status and call the engine. Engine events come
 * back through RecognizerCallback, which updates the status and forwards them to the listener's
 * onWs methods, so the status is written both by the sync methods and by engine callbacks. While
 * the connection is open, a runnable resends a silent buffer every 3 seconds, and audioBuffer also
 * serves as the lock for that cycle.
 */
package app.asr;

import android.content.Context;
import android.util.Pair;

import com.coloros.translate.engine.asr.AbstractRtAsrWrapperListener;
import com.coloros.translate.engine.common.utils.ErrorCode;

import java.lang.ref.WeakReference;

import translate.util.LogUtils;

import okhttp3.Response;

/**
 * One recognition session on a SpeechRecognizer engine, run on its connector's thread.
 * Status moves between 0, 1, 5, 6, 9 and -1. start and stop only post to the handler; startSync
 * and stopSync check and change the status.
 */
public class RecognizerTask {
    public Context context;
    public SpeechRecognizer engine;
    public RecognizerConnector.Handler handler;

    public AbstractRtAsrWrapperListener listener;
    public Pair<String, String> params = null;
    /**
     * Set by stopPingPong and cleared by startPingPong, both under the audioBuffer lock. A
     * pingPongTask that was waiting for that lock still sends once, but it sees the flag and does
     * not post itself again.
     */
    public boolean pingPongStopped;
    public Runnable pingPongTask = new Runnable() {
        @Override
        public void run() {
            synchronized (audioBuffer) {
                // 6: 已打开
                if (status == 6) {
                    if (params != null) {
                        LogUtils.logDebug("SpeechRecognizer", "startPingPong:" + (String) params.first);
                    }
                    sendAudio(audioBuffer);
                    // Calling startPingPong again keeps the 3 s cycle going. The cycle ends on the
                    // first run that finds the status away from 6, or after stopPingPong.
                    if (!pingPongStopped) {
                        startPingPong();
                    }
                }
            }
        }
    };
    public boolean sentenceMode = false;

    /**
     * The constructor sets 1, so the status 0 checks in start and stop only catch calls made
     * before the constructor returns.
     */
    public int status;

    public int mode = 0;
    /**
     * 1280 zero bytes is 640 samples at the 16 kHz, 16-bit mono format WsManager sends, so 40 ms
     * of silence.
     */
    public byte[] audioBuffer = new byte[1280]; // ping pong 时发送的空音频

    public RecognizerTask(Context context, AbstractRtAsrWrapperListener listener, RecognizerConnector.Handler handler) {
        this.context = context;
        this.handler = handler;
        this.listener = listener;
        setStatus(1); // 就绪
        LogUtils.logDebug("SpeechRecognizer", "SpeechRecognizer status changed to ready");
    }

    /**
     * 停止录音.
     *
     * @return 错误码
     */
    public int stop() {
        int err = ErrorCode.SUCCESS.getCode();
        // 0: 初始化
        if (status == 0) {
            LogUtils.logError("SpeechRecognizer",
                    "The status of recognizer is INIT. Should not invoke stop() " + "before " +
                            "returning from constructor!");
            err = ErrorCode.FAILED.getCode();
        } else {
            LogUtils.logDebug("SpeechRecognizer", "Send message of stop()");
            // The result only reflects the status check, not whether the engine actually stopped.
            handler.sendStop(this);
        }
        return err;
    }

    /**
     * 停止ping pong.
     */
    public void stopPingPong() {
        LogUtils.logDebug("SpeechRecognizer", "stopPingPong");
        synchronized (audioBuffer) {
            // removeCallbacks drops a pending run. A run already in progress is covered by the
            // flag instead.
            handler.removeCallbacks(pingPongTask);
            pingPongStopped = true;
        }
    }

    /**
     * 停止录音同步接口.
     */
    public int stopSync() {
        int err = ErrorCode.SUCCESS.getCode();
        // 5: 已启动, 6: 已打开, -1: 出错
        if (status == 5 || status == 6 || status == -1) {
            // err is FAILED when no engine was ever built, yet the status still becomes 9.
            err = stopEngine();
            stopPingPong();
            LogUtils.logDebug("SpeechRecognizer", "Status changed to stopped");
        } else {
            LogUtils.logDebug("SpeechRecognizer", "Unexpected status for stopping, " + "status = " + status);
        }
        setStatus(9); // 已停止
        return err;
    }

    /**
     * 停止录音引擎.
     */
    public final int stopEngine() {
        int errValue = ErrorCode.FAILED.getCode();
        if (engine != null) {
            engine.stop();
            errValue = ErrorCode.SUCCESS.getCode();
        }
        return errValue;
    }

    public void setSentenceMode(boolean isSentence) {
        sentenceMode = isSentence;
    }

    /**
     * websocket回调.
     */
    public static class RecognizerCallback implements AsrListener {
        /**
         * The engine keeps this callback, but the weak reference does not keep the task reachable.
         * Once the task is collected, every event is dropped.
         */
        public WeakReference<RecognizerTask> ownerRef;

        public RecognizerCallback(RecognizerTask owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onOpen(Response response) {
            RecognizerTask owner = ownerRef.get();
            if (owner != null) {
                // Every open, reconnects included, sets status 6 and calls onWsStart again.
                owner.setStatus(6); // 已打开
                owner.notifyStarted();
            }
        }

        @Override
        public void onStart() {
            RecognizerTask owner = ownerRef.get();
            if (owner != null) {
                // WsManager.start calls this synchronously, before any socket exists.
                owner.setStatus(5); // 已启动
            }
        }

        @Override
        public void onFinish() {
            RecognizerTask owner = ownerRef.get();
            if (owner != null) {
                // Reached after a normal close or when reconnects run out. Status 1 lets a later
                // startSync start the engine again.
                owner.setStatus(1); // 就绪
                owner.notifyStopped();
            }
        }

        @Override
        public void onPartialText(String text) {
            RecognizerTask owner = ownerRef.get();
            if (owner != null) {
                owner.notifyMessageText(text);
            }
        }

        @Override
        public void onTranslation(okio.ByteString text) {
        }

        @Override
        public void onStatus(int code, String message) {
            RecognizerTask owner = ownerRef.get();
            if (owner != null) {
                owner.notifyStatusChange(code, message);
            }
        }

        @Override
        public void onError(int code, String message) {
        }
    }

    /**
     * 通知回调连接已停止.
     */
    public final void notifyStopped() {
        // Reading the public field once means a reassignment between the null check and the call
        // cannot leave a null receiver. The other notify methods do the same.
        AbstractRtAsrWrapperListener listener = this.listener;
        if (listener != null) {
            listener.onWsStop();
        }
    }

    /**
     * 通知回调文本信息.
     *
     * @param msg 文本
     */
    public final void notifyMessageText(String msg) {
        AbstractRtAsrWrapperListener listener = this.listener;
        if (listener != null) {
            listener.onWsMessage(msg);
        }
    }

    /**
     * 通知回调连接已开始.
     */
    public final void notifyStarted() {
        AbstractRtAsrWrapperListener listener = this.listener;
        if (listener != null) {
            listener.onWsStart();
        }
    }

    /**
     * 回调asr状态变化.
     */
    public final void notifyStatusChange(int code, String message) {
        AbstractRtAsrWrapperListener listener = this.listener;
        if (listener != null) {
            listener.onWsStatus(code, message);
        }
    }

    /**
     * 释放资源.
     */
    public void release() {
        // For WsManager, release clears its callback, so no later events reach this task.
        if (engine != null) {
            engine.release();
        }
    }

    /**
     * 发送录音数据.
     *
     * @param buffer 发送数据
     * @return 错误码
     */
    public int sendAudio(byte[] buffer) {
        return sendAudioData(buffer, buffer.length);
    }

    /**
     * 发送录音数据.
     *
     * @param buffer 发送数据
     * @return 错误码
     */
    public int sendAudioData(byte[] buffer, int len) {
        int err = ErrorCode.SUCCESS.getCode();
        if (buffer != null) {
            // A null buffer fails at once without posting. Any other call returns SUCCESS as soon
            // as the post is made.
            handler.sendData(this, buffer);
        } else {
            LogUtils.logError("SpeechRecognizer", "sendAudio, data is null");
            err = ErrorCode.FAILED.getCode();
        }
        return err;
    }

    /**
     * 同步发送录音数据.
     *
     * @param buffer 传入数据
     * @return 错误码
     */
    public int sendAudioSync(byte[] buffer) {
        int errValue = ErrorCode.SUCCESS.getCode();
        // 6: 已打开
        if (status == 6) {
            if (buffer != null) {
                errValue = writeAudio(buffer);
                if (errValue == ErrorCode.FAILED.getCode()) {
                    // startSync refuses status -1, so getting out of it needs stopSync, which
                    // accepts -1 and moves to 9.
                    setStatus(-1); // 出错
                }
            } else {
                LogUtils.logInfo("SpeechRecognizer", "sendAudioSync, data is null");
                setStatus(-1); // 出错
            }
        } else {
            LogUtils.logWarn("SpeechRecognizer", "sendAudioSync, status = " + status +
                    ", is not opened " + "# " + this.hashCode());
        }
        return errValue;
    }

    /**
     * 向引擎写入录音数据.
     *
     * @param buffer 传入bytes
     * @return 错误码
     */
    public final int writeAudio(byte[] buffer) {
        int errValue = ErrorCode.FAILED.getCode();
        if (engine != null) {
            // feedAudio is false when no socket is open or the frame is not queued, which
            // sendAudioSync turns into status -1.
            boolean result = engine.feedAudio(buffer);
            if (result) {
                errValue = ErrorCode.SUCCESS.getCode();
            }
        }
        return errValue;
    }

    /**
     * 设置音频存储标志.
     *
     * @param mode 标志值
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 设置识别语言和目标语言.
     *
     * @param param 语言
     */
    public void setParams(Pair<String, String> param) {
        params = param;
    }

    /**
     * 修改状态.
     *
     * @param status 状态值
     */
    public final void setStatus(int status) {
        LogUtils.logDebug("SpeechRecognizer", "setStatus status = " + status + " # " + this.hashCode());
        this.status = status;
    }

    /**
     * 开始录音.
     *
     * @return 错误码
     */
    public int start() {
        int err = ErrorCode.SUCCESS.getCode();
        LogUtils.logDebug("SpeechRecognizer", "start status = " + this.status + " hash = " + this.hashCode());
        // 0: 初始化, 6: 已打开
        if (status == 0) {
            LogUtils.logError("SpeechRecognizer",
                    "The status of recognizer is " + "INIT. Should not " + "invoke start() before returning from constructor!");
            err = ErrorCode.FAILED.getCode();
        } else if (status == 6) {
            LogUtils.logDebug("SpeechRecognizer", "status is opened, can not start");
        } else {
            LogUtils.logDebug("SpeechRecognizer", "Send message of start()");
            handler.sendStart(this);
        }
        return err;
    }

    /**
     * 开始ping pong.
     */
    public void startPingPong() {
        synchronized (audioBuffer) {
            // When the handler's thread has ended, nothing is posted and pingPongStopped keeps its
            // value.
            if (handler.getLooper().getThread().getState() == Thread.State.TERMINATED) {
                handler.removeCallbacks(pingPongTask);
            } else {
                handler.removeCallbacks(pingPongTask);
                // Removing before posting keeps at most one pending run, so repeated calls restart
                // the 3000 ms delay instead of stacking tasks.
                handler.postDelayed(pingPongTask, 3 * 1000);
                pingPongStopped = false;
            }
        }
    }

    /**
     * 开始录音同步接口.
     */
    public int startSync() {
        int err = ErrorCode.SUCCESS.getCode();
        LogUtils.logDebug("SpeechRecognizer", "startSync:" + status);
        // 1: 就绪, 9: 已停止
        if (status == 1 || status == 9) {
            // Only statuses 1 and 9 start the engine. startEngine reports success once
            // engine.start() returns, even when WsManager found no network and opened nothing;
            // that case reaches the listener as a NO_NETWORK status. The onOpen callback later
            // moves status 5 to 6.
            err = startEngine();
            if (err == ErrorCode.SUCCESS.getCode()) {
                setStatus(5); // 已启动
                LogUtils.logDebug("SpeechRecognizer", "Status changed to started");
            } else {
                // startEngine fails only when context or params is null, so those are the only
                // ways to reach -1 here.
                setStatus(-1); // 出错
                LogUtils.logError("SpeechRecognizer", "Status changed to failed");
            }
        } else {
            LogUtils.logInfo("SpeechRecognizer", "Unexpected status for starting, " + "status " + "= " + status);
        }
        return err;
    }

    /**
     * 开始录音引擎.
     */
    public final int startEngine() {
        // Needs both context and params. The engine is built once with reconnect enabled and then
        // reused. params, mode (passed to setMode) and sentenceMode (passed to setSentenceMode) are
        // applied again on every start, so setters take effect at the next startSync.
        int err = ErrorCode.FAILED.getCode();
        if (context == null) {
            LogUtils.logError("SpeechRecognizer", "mContext is null");
            return err;
        }
        if (params == null) {
            LogUtils.logError("SpeechRecognizer", "mIAsrParams is null");
            return err;
        }
        if (engine == null) {
            engine = new WsManager.WsManagerBuilder(context).setReconnectEnabled(true).build();
            engine.setCallback(new RecognizerCallback(this));
        }
        engine.setParams(params);
        engine.setMode(mode);
        engine.setSentenceMode(sentenceMode);
        engine.start();
        return ErrorCode.SUCCESS.getCode();
    }
}
