/*
 * Drives a single recognizer task that the constructor creates once and that is reused for every
 * start and stop, turning its JSON messages into AsrResult and translation callbacks. setConfig
 * stores the params and opens the latch that startRecord waits on. The socket start and each
 * delivered result restart the slice timer, which reports SILENCE_TIMEOUT after params.sliceTime.
 * Stopping posts closeWsTask to run 500 ms later and stop the task; a startSpeechRecognizer call
 * inside that window removes the pending close, so the same connection carries on.
 */
package app.asr;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.asr.AbstractRtAsrWrapperListener;
import com.coloros.translate.engine.common.utils.ErrorCode;
import com.coloros.translate.engine.info.AsrParams;
import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import translate.util.LogUtils;

public abstract class BaseShortRtAsrWrapper implements RtAsrWrapper {

    /**
     * Holds its wrapper weakly, so the listener does not keep it alive; onReceiveResult does
     * nothing once the wrapper is gone.
     */
    public static class ShortWrapperListener extends AbstractRtAsrWrapperListener {
        public WeakReference<BaseShortRtAsrWrapper> mWeakReference;

        public ShortWrapperListener(BaseShortRtAsrWrapper baseRtAsrWrapper) {
            this.mWeakReference = new WeakReference<>(baseRtAsrWrapper);
        }

        private void attach(RecognizerTask speechRecognizer) { }

        /**
         * Only arms the slice timer; the wrapper reports onStart itself in startSpeechRecognizer.
         */
        @Override
        public void onWsStart() {
            onReceiveResult();
        }

        @Override
        public void onReceiveResult() {
            BaseShortRtAsrWrapper baseRtAsrWrapper = mWeakReference.get();
            if (baseRtAsrWrapper != null) {
                BaseShortRtAsrWrapper.startSliceStatic(baseRtAsrWrapper);
            }
        }

        /**
         * Left empty because stopSpeechRecognizer reports onStop directly.
         */
        @Override
        public void onWsStop() {

        }

        @Override
        public void onWsStatus(int code, String msg) {
            onStatus(code, msg);
        }

        /**
         * A non-zero code is logged and dropped. A missing key or malformed JSON is caught below
         * and the message is dropped.
         */
        @Override
        public void onWsMessage(String data) {
            //parse result
            try {
                JSONObject jObject = new JSONObject(data);
                String code = jObject.getString("code");
                if(!"0".equals(code)){
                    LogUtils.logWarn(TAG, "onWsMessage code is not 0:"+code);
                    return;
                }
                JSONObject jData = jObject.getJSONObject("data");

                JSONObject jAsr = jData.getJSONObject("asr");
                String strAsr = jAsr.getString("asr");

                JSONObject jTrans = jData.getJSONObject("translate");
                String strTrans = jTrans.getString("dst");
                int isEnd = jData.getInt("isEndWithTrans");

                // isEndWithTrans 0 gives sentNext 1, which means sliceType 2 and an index step;
                // any other value gives sliceType 1 and keeps the index. For example, a message
                // with isEndWithTrans 0 at index 4 is delivered with index 4, and the next one
                // gets 5.
                int sentNext = 1;
                if (isEnd == 0) {
                    sentNext = 1;
                } else {
                    sentNext = 0;
                }

                // An empty ASR text drops the whole message, including any translation it carries.
                if (TextUtils.isEmpty(strAsr)) {
                    return;
                }
                // asr
                AsrResult result = new AsrResult();
                result.voiceResult = strAsr;
                if (sentNext == 1) {
                    result.sliceType = 2;
                } else {
                    result.sliceType = 1;
                }
                result.index = mWeakReference.get().sentenceIndex;
                // The timer is restarted before the result callback.
                onReceiveResult();
                onRtasrResult(result);
                // translate
                if (!strTrans.isEmpty()) {
                    AsrTranslateResult transResult = new AsrTranslateResult();
                    transResult.translateResult = strTrans;
                    transResult.index = mWeakReference.get().sentenceIndex;
                    transResult.type = 2;
                    onTranslateResult(transResult);
                }
                if (sentNext == 1) {
                    mWeakReference.get().sentenceIndex++;
                }



            }catch(Exception e){
                LogUtils.logError(TAG, "onMessageWs parse result error:"+e.getMessage());
            }

        }
    }

    private static final String TAG = "BaseShortRtAsrWrapper";

    public ShortWrapperListener listener;
    /**
     * Opened by the first non-null setConfig and never replaced.
     */
    public CountDownLatch paramsLatch =  new CountDownLatch(1);

    public AsrClient connector;

    /**
     * Delayed disconnect posted by stopSpeechRecognizer and removed by startSpeechRecognizer.
     */
    public Runnable closeWsTask;

    //SpeechRecognizer
    public RecognizerTask recognizer;

    public AsrParams params;
    /**
     * Shared with the listener, which stamps it on results and advances it on finals; no reset is
     * shown.
     */
    public int sentenceIndex = 0;

    //音频静音
    public byte[] silence = new byte[0];


    /**
     * The client and task are created here, so the task exists before setConfig and survives every
     * stop and start.
     */
    public BaseShortRtAsrWrapper(Context context){
        this.closeWsTask = () -> {
            closeWsConnect();
        };
        connector = new AsrClient(context);
        listener = new ShortWrapperListener(this);
        recognizer = connector.createTask(listener);
        listener.attach(recognizer);
    }


    class SliceTimeoutTask  implements Runnable{
        public void run() {
            // Skips the report once the client's thread has terminated.
            if( connector.getThreadState() == Thread.State.TERMINATED) {
                return;
            }

            LogUtils.logDebug(TAG, "slice time out");
            if (listener != null) {
                listener.onStatus(ErrorCode.SILENCE_TIMEOUT.getCode(), ErrorCode.SILENCE_TIMEOUT.getMessage());
            }
        }
    }

    public Runnable sliceTimeoutTask = new SliceTimeoutTask();

    public final void cancelSliceTimer() {
        if (connector != null && !connector.getHandler().isQuit) {
            connector.getHandler().removeCallbacks(this.sliceTimeoutTask);
        }
    }

    /**
     * Posts with no delay, so the timeout is reported as soon as the handler runs it.
     */
    public void postSliceTimer()
    {
        if (connector != null && !connector.getHandler().isQuit) {
            connector.getHandler().post(sliceTimeoutTask);
        }
    }

    /**
     * Does nothing until params are set; otherwise it cancels any pending timeout and posts a
     * fresh one, so at most one is pending.
     */
    public final void startSlice() {
        if (params != null) {
            LogUtils.logDebug(TAG, "start slice:"+params.sliceTime);
            this.cancelSliceTimer();
            if (!connector.getHandler().isQuit) {
                connector.getHandler().postDelayed(this.sliceTimeoutTask, params.sliceTime);
            }
        }
    }

    public static void startSliceStatic(BaseShortRtAsrWrapper rtAsrWrapper) {
        rtAsrWrapper.startSlice();
    }


    public void setConfig(AsrParams asrParams) {
        if (asrParams == null) {
            LogUtils.logError(TAG, "setConfig , params is null");
            return;
        }
        this.params = asrParams;
        paramsLatch.countDown();
    }

    /**
     * Null audio is ignored; otherwise the full array length is passed on.
     */
    public void sendAudioBytes(byte[] audioBytes) {
        if(audioBytes!=null) {
            feedRecognizer(audioBytes, audioBytes.length);
        }
    }

    public void startRecord() {
        if(params==null){
            LogUtils.logDebug(TAG, "mAsrParams = null , need wait ...");
            try {
                paramsLatch.await(200, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtils.logError(TAG, "startRecord e = " + e.getMessage());
            }
        }
    }

    public void pauseRecord() {
        this.cancelSliceTimer();
    }

    /**
     * Starts a full new slice window.
     */
    public void resumeRecord() {
        this.startSlice();
    }

    public void registerRtasrListener(String name, IRtasrListener callback) {
        listener.registerRtasrListener(name, callback);
    }

    public void unRegisterRtasrListener(String name) {
        listener.unRegisterRtasrListener(name);
    }


    public void onAudioData(byte[] data) {
        if (listener != null) {
            try {
                listener.onVoiceData(data);
            } catch (RemoteException e) {
                LogUtils.logDebug(TAG, "onWrapperVoiceData() " + e.getMessage());
            }
        }
    }

    public void onVolume(double volume) {
        if (listener != null) {
            listener.onVoiceVolume(volume);
        }
    }

    /**
     * Releases the task first and then the listener.
     */
    public void releaseAll() {
        if (recognizer != null) {
            recognizer.release();
        }
        if (listener != null) {
            listener.release();
        }
    }

    public void feedRecognizer(byte[] data, int length) {
        if (recognizer != null) {
            recognizer.sendAudioData(data, length);
        }
    }

    public final void sendSilence() {
        sendAudioBytes(this.silence);
    }

    /**
     * Restarts the same task with the current languages, reports onStart, then cancels any
     * disconnect still pending from an earlier stop.
     */
    public void startSpeechRecognizer() {
        if( params == null) {
            LogUtils.logError(TAG, "you must setConfig");
            return;
        }
        LogUtils.logDebug(TAG, "startSpeechRecognizer , " + params.fromLanguage);

        if( recognizer != null) {
            recognizer.setParams(new Pair<>(params.fromLanguage, params.toLanguage));
            recognizer.start();
        }
        if(listener != null){
            listener.onStart();
        }
        if (connector != null && !connector.getHandler().isQuit) {
            connector.getHandler().removeCallbacks(closeWsTask);
        }
    }

    /**
     * Silence goes out first and the timer is cancelled, so no timeout follows; onStop is
     * reported, and then the disconnect is scheduled for 500 ms later unless the client's thread
     * has already terminated.
     */
    public void stopSpeechRecognizer() {
        LogUtils.logDebug(TAG, "stopSpeechRecognizer");
        sendSilence();
        cancelSliceTimer();
        if(listener!=null){
            listener.onStop();
        }
        //wss disconnect task
        if (connector!= null && connector.getThreadState() == Thread.State.TERMINATED) {
            return;
        }
        if (connector != null && !connector.getHandler().isQuit) {
            connector.getHandler().postDelayed(closeWsTask, 500);
        }
    }

    public final void stopWsConnect() {
        LogUtils.logDebug(TAG, "stopWsConnect");
        if( recognizer != null){
            recognizer.stop();
        }
    }
    /**
     * Runs on the handler after the delay, and stops the task unless the client's thread has
     * already terminated.
     */
    private void closeWsConnect() {
        if( connector.getThreadState() == Thread.State.TERMINATED) {
            return;
        }
        LogUtils.logDebug(TAG, "this is close ws runnable, need close WsConnect.");
        stopWsConnect();
    }
}
