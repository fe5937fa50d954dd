/*
 * Bridges a microphone recorder to the recognizer of the base wrapper. Recorder callbacks start
 * the recognizer, feed it audio and stop it, and volume goes on to mAsrWrapperListener.
 * startRecord needs a network and, as its log says, a prior setConfig. It builds the recorder once
 * and reuses it until stop or destroy releases it.
 */
package app.asr;

import android.content.Context;

import com.coloros.translate.engine.asr.MicAudioRecorder;
import com.coloros.translate.engine.common.utils.ErrorCode;

import translate.util.LogUtils;

import network.NetworkUtils;

/**
 * 功能描述  录音实时识别 Wrapper.
 */
public class LongRtAsrWithRecorderWrapper extends BaseLongRtAsrWrapper implements RecorderCallback {
    public Context context;
    public MicAudioRecorder micRecorder;

    public LongRtAsrWithRecorderWrapper(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onRecordPost() {
        stopSpeechRecognizer();
    }

    @Override
    public void onRecordPre() {
        startSpeechRecognizer();
    }

    @Override
    public void onAudioData(byte[] audioData, int size) {
        feedRecognizer(audioData, size);
    }

    @Override
    public void onVoiceVolume(double volume) {
        if (mAsrWrapperListener != null) {
            mAsrWrapperListener.onVoiceVolume(volume);
        }
    }

    @Override
    public void pauseRecord() {
        if (micRecorder != null) {
            micRecorder.pause();
        }
    }

    @Override
    public void resumeRecord() {
        if (micRecorder != null) {
            micRecorder.resume();
        }
    }

    @Override
    public void startRecord() {

        // Without a network, the base startRecord is never called and the listener only gets a
        // NO_NETWORK status.
        boolean network = NetworkUtils.isNetworkAvailable(context);
        if (network) {
            super.startRecord();
            if (mParam == null) {
                LogUtils.logError("LongRtAsrWithRecorderWrapper", "before startRecord, you must " + "setConfig");
                return;
            }
            // A new recorder gets this object as its callback, which leaves the recognizer start
            // to onRecordPre. An existing recorder only restarts the recognizer.
            if (micRecorder == null) {
                micRecorder = MicAudioRecorder.create();
                micRecorder.setCallback(this);
                micRecorder.prepare();
                micRecorder.start();
            } else {
                startSpeechRecognizer();
            }
        } else {
            if (mAsrWrapperListener != null) {
                ErrorCode errorCode = ErrorCode.NO_NETWORK;
                mAsrWrapperListener.onStatus(errorCode.getCode(), errorCode.getMessage());
            }
        }
    }

    @Override
    public void stop() {
        // Releasing and nulling the recorder makes the next startRecord build a fresh one. The
        // recognizer is not stopped here.
        if (micRecorder != null) {
            micRecorder.release();
            micRecorder = null;
        } else {
            LogUtils.logDebug("LongRtAsrWithRecorderWrapper", "stop, mMicRecorder is null");
        }
    }

    @Override
    public void destroy() {
        // The connector goes first, then the recorder, then the recognizer. Nulling the first two
        // keeps a repeated destroy from releasing them twice.
        if (mAsrConnector != null) {
            mAsrConnector.release();
            mAsrConnector = null;
        }
        if (micRecorder != null) {
            micRecorder.release();
            micRecorder = null;
        }
        releaseRecognizer();
    }
}
