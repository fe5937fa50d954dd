/*
 * Bridges an audio source to a recognizer task made by an AsrClient, and turns the JSON messages
 * that task reports into AsrResult and AsrTranslateResult callbacks. setConfig stores the
 * AsrParams, creates the client if it is missing and opens the latch that startRecord waits on.
 * startSpeechRecognizer then stops and releases any earlier task, creates a new one bound to the
 * shared listener and starts it. The socket start and each delivered result re-arm a one-shot
 * slice timer on the client's handler, which reports SILENCE_TIMEOUT when no result arrives within
 * mParam.sliceTime. sentenceIndex is shared: results carry it, and each final result advances it.
 */
package app.asr;

import android.content.Context;
import android.os.Bundle;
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

public abstract class BaseLongRtAsrWrapper implements RtAsrWrapper {

    /**
     * Receives socket events from the recognizer task and holds its wrapper only weakly, so the
     * listener does not keep the wrapper alive; onReceiveResult does nothing once the wrapper is
     * gone.
     */
    public static class LongWrapperListener extends AbstractRtAsrWrapperListener {
        public WeakReference<BaseLongRtAsrWrapper> mWeakReference;
        /**
         * When true, partial translations are forwarded as well as final ones; the one-argument
         * wrapper constructor passes false.
         */
        public Boolean translateOnPartial;
        /**
         * State for the repeat filter in parseMessage: sentenceNum counts messages on the filtered
         * path, lastResult is the last accepted text, repeatCount is 0 or 1, and maxDiff is the
         * growth in characters that counts as too small.
         */
        public int sentenceNum = 0;
        public String lastResult = "";
        public int repeatCount = 0;
        public int maxDiff = 3;


        public LongWrapperListener(BaseLongRtAsrWrapper baseRtAsrWrapper, Boolean translateOnPartial) {
            this.mWeakReference = new WeakReference<>(baseRtAsrWrapper);
            this.translateOnPartial = translateOnPartial;
        }


        /**
         * Reports the start to registered callbacks first, then arms the slice timer so that
         * silence is timed from the moment the socket opens.
         */
        @Override
        public void onWsStart() {
            onStart();
            onReceiveResult();
        }

        /**
         * Compares the configured source and target language codes; the answer picks which end
         * flag is read and whether third-party translations are dropped in secondary mode.
         */
        public final boolean isSameLanguage() {
            return mWeakReference.get().mParam.fromLanguage.equals(mWeakReference.get().mParam.toLanguage);
        }

        /**
         * Runs on socket start and just before each delivered result, so the timeout fires only
         * after sliceTime milliseconds without a result.
         */
        @Override
        public void onReceiveResult() {
            BaseLongRtAsrWrapper baseRtAsrWrapper = mWeakReference.get();
            if (baseRtAsrWrapper != null) {
                BaseLongRtAsrWrapper.scheduleSliceStatic(baseRtAsrWrapper);
            }
        }


        @Override
        public void onWsStop() {
            onStop();
        }

        @Override
        public void onWsStatus(int code, String msg) {
            onStatus(code, msg);
        }

        @Override
        public void onWsMessage(String data) {
            parseMessage(data);

        }

        /**
         * Messages whose "code" is not "0" are dropped without a callback. A missing key or
         * malformed JSON throws into the catch, which logs the error and drops the message.
         * Secondary mode with vendorType 1 takes the unfiltered branch; every other message goes
         * through the repeat filter.
         */
        public final void parseMessage(String data) {

            LogUtils.logDebug(TAG, "onMessage data = " + data);
            try {
                JSONObject jObject = new JSONObject(data);
                String code = jObject.getString("code");
                if (!"0".equals(code)) {
                    return;
                }
                JSONObject jData = jObject.getJSONObject("data");

                JSONObject jAsr = jData.getJSONObject("asr");
                String strAsr = jAsr.getString("asr");

                // Only vendorType 1 counts as third party; any other value takes the filtered
                // branch.
                int iVendorType = jData.getInt("vendorType");
                boolean isThirdPart = false;
                if (iVendorType == 1) {
                    isThirdPart = true;
                }

                JSONObject jTrans = jData.getJSONObject("translate");
                String strTrans = jTrans.getString("dst");

                // isEndWithTrans 0 marks a final result (isMidRecord false); any other value marks
                // a partial one.
                int isEnd = jData.getInt("isEndWithTrans");
                boolean isMidRecord = true;
                if (isEnd == 0) {
                    isMidRecord = false;
                }
                // With identical languages the "isEnd" field decides instead, using the same
                // mapping: 0 is final, anything else is partial.
                if (isSameLanguage()) { // same language
                    isEnd = jData.getInt("isEnd");
                    if (isEnd == 0) {
                        isMidRecord = false;
                    } else {
                        isMidRecord = true;
                    }
                }
                // The whole message is dropped here, ASR text included, not just its translation.
                if (BaseLongRtAsrWrapper.isSecondaryModeStatic(mWeakReference.get()) && isThirdPart && isSameLanguage() && strTrans.length() > 0) {
                    // filter translate with same language
                    LogUtils.logDebug(TAG, "remove translate result");
                    return;
                }
                if (BaseLongRtAsrWrapper.isSecondaryModeStatic(mWeakReference.get()) && isThirdPart) {
                    LogUtils.logDebug(TAG, "isThirdPart = true");
                    if (TextUtils.isEmpty(strAsr)) {
                        return;
                    }
                    // asr
                    AsrResult result = new AsrResult();
                    // Third-party ASR and translation text both get the fixed prefix "xf_69";
                    // partials get sliceType 1 and finals get 2, and the translation type follows
                    // the same rule.
                    result.voiceResult = "xf_69" + strAsr;
                    if (isMidRecord) {
                        result.sliceType = 1;
                    } else {
                        result.sliceType = 2;
                    }
                    result.index = mWeakReference.get().sentenceIndex;
                    // The timer is re-armed before the callback, so a slow callback does not eat
                    // into the next slice window.
                    onReceiveResult();
                    onRtasrResult(result);

                    // translate
                    if (!strTrans.isEmpty()) {
                        AsrTranslateResult tranResult = new AsrTranslateResult();
                        tranResult.translateResult = "xf_69" + strTrans;
                        tranResult.index = mWeakReference.get().sentenceIndex;
                        if (isMidRecord) {
                            tranResult.type = 1;
                        } else {
                            tranResult.type = 2;
                        }
                        onTranslateResult(tranResult);
                    }
                    // Only a final result advances the index, so all partials of a sentence and
                    // its final share one index.
                    if (!isMidRecord) {
                        mWeakReference.get().sentenceIndex++;
                    }
                } else {
                    // Repeat filter for partial results only. A final result always passes and
                    // resets the filter, and so do the first two messages this listener ever sees,
                    // because sentenceNum is never reset. After that, a partial is held back
                    // (repeatCount becomes 1) when it grows by at most maxDiff characters or no
                    // longer contains lastResult. It is let through anyway if it is longer and
                    // still contains lastResult without its last two characters, once punctuation
                    // is removed. At most one partial in a row is held back: while repeatCount is
                    // 1 the outer test fails, so the next message is accepted and resets the
                    // count. Example: lastResult "abcde", new "abcdxyz" (7 - 5 = 2 ≤ 3) is longer
                    // and contains "abc", so it is accepted.
                    sentenceNum++;
                    String normStrAsr = strAsr;
                    if (!isMidRecord) {
                        lastResult = strAsr;
                        repeatCount = 0;
                    } else if (sentenceNum <= 2) { // no filter for the first 2 sentences
                        lastResult = strAsr;
                        repeatCount = 0;
                    } else { // filter repeat asr
                        int lastStrLen = lastResult.length();
                        int strAsrLen = strAsr.length();
                        if (repeatCount < 1 &&
                                (((strAsrLen - lastStrLen) <= maxDiff) || !strAsr.contains(lastResult))) {
                            if (strAsrLen > lastStrLen) {
                                // compare without punctuation
                                String newWithoutSymbol = normStrAsr.replaceAll("\\,|\\。|\\，|\\.", "");
                                String lastWithoutSymbol = lastResult.replaceAll("\\,|\\。|\\，|\\.", "");
                                int lastNoSymbolLen = lastWithoutSymbol.length();
                                if (lastNoSymbolLen > 2) {
                                    String checkLast = lastWithoutSymbol.substring(0, lastNoSymbolLen - 2);
                                    if (newWithoutSymbol.contains(checkLast)) {
                                        lastResult = strAsr;
                                        repeatCount = 0;
                                    } else {
                                        repeatCount++;
                                    }
                                } else {
                                    repeatCount++;
                                }
                            } else {
                                repeatCount++;
                            }
                        } else {
                            lastResult = strAsr;
                            repeatCount = 0;
                        }
                    }
                    // A held-back partial delivers nothing, not even its translation, and does not
                    // re-arm the slice timer.
                    if (repeatCount != 0) {
                        return;
                    }

                    // Reached with repeatCount 0, so lastResult equals strAsr here; an empty text,
                    // partial or final, produces no callback and does not advance sentenceIndex.
                    if (TextUtils.isEmpty(lastResult)) {
                        return;
                    }
                    // asr
                    AsrResult result = new AsrResult();
                    result.voiceResult = lastResult;
                    if (isMidRecord) {
                        result.sliceType = 1;
                    } else {
                        result.sliceType = 2;
                    }
                    result.index = mWeakReference.get().sentenceIndex;
                    onReceiveResult();
                    onRtasrResult(result);

                    // translate
                    if (!TextUtils.isEmpty(strTrans)) {
                        // Finals are always translated, while partials are translated only with
                        // translateOnPartial; unlike the third-party branch, the type is 2 in both
                        // cases.
                        boolean translate = (!isMidRecord || translateOnPartial);
                        if (translate) {
                            AsrTranslateResult tranResult = new AsrTranslateResult();
                            tranResult.translateResult = strTrans;
                            tranResult.index = mWeakReference.get().sentenceIndex;
                            tranResult.type = 2;
                            onTranslateResult(tranResult);
                        }
                    }
                    if (!isMidRecord) {
                        mWeakReference.get().sentenceIndex++;
                    }
                }
            } catch (Exception e) {
                // The message is dropped after logging, so one bad message does not stop later
                // ones from being handled.
                LogUtils.logError(TAG, "onMessageWs parse result error:" + e.getMessage());
            }
        }


    }

    private static final String TAG = "BaseLongRtAsrWrapper";

    /**
     * Opened by the first non-null setConfig and never replaced, so later startRecord calls do not
     * block.
     */
    public CountDownLatch mParamsLatch = new CountDownLatch(1);
    public AbstractRtAsrWrapperListener mAsrWrapperListener;
    public AsrClient mAsrConnector;


    public Context mContext;
    public AsrParams mParam;

    /**
     * Index stamped on every result and translation; it only grows and no reset is shown.
     */
    public int sentenceIndex = 0;

    //SpeechRecognizer
    public RecognizerTask mSpeechRecognizer;

    //音频静音
    public byte[] mOpusSilence = new byte[0];

    /**
     * Static entry points so that the static nested listener can reach these instance methods
     * through its weak reference.
     */
    public static boolean isSecondaryModeStatic(BaseLongRtAsrWrapper rtAsrWrapper) {
        return (rtAsrWrapper.isSecondaryMode());
    }

    public static void scheduleSliceStatic(BaseLongRtAsrWrapper rtAsrWrapper) {
        rtAsrWrapper.resetSliceTimer();
    }

    /**
     * Secondary mode means this object is a ScreenAsrWrapper; it selects the third-party branch in
     * parseMessage and the recognizer's sentence mode.
     */
    public final boolean isSecondaryMode() {
        return (this instanceof ScreenAsrWrapper);
    }

    /**
     * Runs on the client's handler thread when a slice window passes without a result and reports
     * SILENCE_TIMEOUT to the listener.
     */
    class SliceTimeoutTask implements Runnable {
        public void run() {
            if (mAsrWrapperListener != null) {
                LogUtils.logDebug(TAG, "slice time out");
                mAsrWrapperListener.onStatus(ErrorCode.SILENCE_TIMEOUT.getCode(), ErrorCode.SILENCE_TIMEOUT.getMessage());
            }
        }
    }

    /**
     * A single shared instance, so that removeCallbacks can find and remove whatever copy is
     * pending.
     */
    public Runnable sliceTimeoutTask = new SliceTimeoutTask();

    /**
     * Does nothing before setConfig has created the client or after its handler has quit.
     */
    public final void cancelSliceTimer() {
        if (mAsrConnector != null && !mAsrConnector.getHandler().isQuit) {
            mAsrConnector.getHandler().removeCallbacks(sliceTimeoutTask);
        }
    }

    /**
     * Posts with no delay, so the timeout status is reported as soon as the handler runs it.
     */
    public void postSliceTimer() {
        if (mAsrConnector != null && !mAsrConnector.getHandler().isQuit) {
            mAsrConnector.getHandler().post(sliceTimeoutTask);
        }
    }

    /**
     * Cancel, then post, so at most one timeout is pending after this call. mParam is non-null
     * here because the client is only created in setConfig after the params are stored.
     */
    public final void resetSliceTimer() {
        cancelSliceTimer();
        if (mAsrConnector != null && !mAsrConnector.getHandler().isQuit) {
            mAsrConnector.getHandler().postDelayed(sliceTimeoutTask, mParam.sliceTime);
        }
    }

    /**
     * Partial translations are off with this constructor.
     */
    public BaseLongRtAsrWrapper(Context context) {
        mContext = context;
        mAsrWrapperListener = new LongWrapperListener(this, false);
    }

    public BaseLongRtAsrWrapper(Context context, Boolean translateOnPartial) {
        mContext = context;
        mAsrWrapperListener = new LongWrapperListener(this, translateOnPartial);
    }

    /**
     * Null params are logged and ignored, and the latch stays closed; later calls replace mParam
     * but keep the existing client.
     */
    public void setConfig(AsrParams asrParams) {
        if (asrParams == null) {
            LogUtils.logError(TAG, "setConfig , params is null");
            return;
        }
        LogUtils.logDebug(TAG, "set config:" + asrParams);
        this.mParam = asrParams;
        if (mAsrConnector == null) {
            mAsrConnector = new AsrClient(mContext);
        }
        mParamsLatch.countDown();
    }


    /**
     * Audio is dropped while no recognizer task exists, for example before startSpeechRecognizer.
     */
    public void sendAudioBytes(byte[] audioBytes) {
        if (mSpeechRecognizer == null) {
            return;
        }
        mSpeechRecognizer.sendAudio(audioBytes);
    }

    /**
     * Blocks for up to 200 seconds waiting for setConfig. On timeout or interrupt it returns with
     * mParam still null, and startSpeechRecognizer then logs and returns.
     */
    public void startRecord() {
        if (mParam == null) {
            LogUtils.logDebug(TAG, "mAsrParams = null , need wait ...");
            try {
                mParamsLatch.await(200, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                LogUtils.logError(TAG, "startRecord e = " + e.getMessage());
            }
        }
    }

    /**
     * Pausing only stops the timeout; audio handling is untouched.
     */
    public void pauseRecord() {
        cancelSliceTimer();
    }

    /**
     * Re-arms a full sliceTime window, not the remainder of the one that was paused.
     */
    public void resumeRecord() {
        resetSliceTimer();
    }

    public void registerRtasrListener(String name, IRtasrListener callback) {
        mAsrWrapperListener.registerRtasrListener(name, callback);
    }

    public void unRegisterRtasrListener(String name) {
        mAsrWrapperListener.unRegisterRtasrListener(name);
    }

    /**
     * The length argument is not used; the whole array goes to the listener, and a RemoteException
     * is printed and dropped.
     */
    public void forwardVoiceData(byte[] data, int length) {
        if (mAsrWrapperListener != null) {
            try {
                mAsrWrapperListener.onVoiceData(data);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onVolume(double volume) {
        AbstractRtAsrWrapperListener listener = this.mAsrWrapperListener;
        if (listener != null) {
            listener.onVoiceVolume(volume);
        }
    }

    /**
     * Clearing the field lets startSpeechRecognizer create a fresh task.
     */
    public void releaseRecognizer() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.release();
            mSpeechRecognizer = null;
        }
    }


    public void feedRecognizer(byte[] data, int length) {
        if (mSpeechRecognizer != null) {
            this.mSpeechRecognizer.sendAudioData(data, length);
        }
    }

    /**
     * Sends the mOpusSilence buffer through sendAudioBytes, so nothing is sent when there is no
     * task.
     */
    public final void sendSilence() {
        sendAudioBytes(this.mOpusSilence);
    }

    /**
     * Order matters: stopping first sends silence and cancels the timer on the old task, releasing
     * it clears the field, and only then is a new task created. The listener is enabled before the
     * task starts, and sentence mode, languages and mode are all set before start.
     */
    public void startSpeechRecognizer() {
        if (mParam == null) {
            LogUtils.logError(TAG, "startSpeechRecognizer , params is null");
            return;
        }
        LogUtils.logDebug(TAG, "startSpeechRecognizer , mCurrentSpeechRecognizer is mZhSpeechRecognizer");
        stopSpeechRecognizer();
        releaseRecognizer();
        // Without a client no task is created, and the configuration and start steps below are
        // skipped.
        if (mSpeechRecognizer == null && mAsrConnector != null) {
            mSpeechRecognizer = mAsrConnector.createTask(this.mAsrWrapperListener);
        }
        mAsrWrapperListener.setUnable(false);
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.startPingPong();
        }
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.setSentenceMode(isSecondaryMode());
            mSpeechRecognizer.setParams(new Pair<>(mParam.fromLanguage, mParam.toLanguage));
            int mode = 0;
            Bundle bundle = mParam.extras;
            // mode is 1 only when extras set "subtitleUsePlan" to true, otherwise 0.
            if (bundle != null && bundle.getBoolean("subtitleUsePlan", false)) {
                mode = 1;
            }
            mSpeechRecognizer.setMode(mode);
            mSpeechRecognizer.start();
        }
    }


    public void stopSpeechRecognizer() {
        // The silence buffer goes out before stop, and the timer is cancelled so no
        // SILENCE_TIMEOUT follows a stop.
        sendSilence();
        cancelSliceTimer();
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stop();
        }
    }


}
