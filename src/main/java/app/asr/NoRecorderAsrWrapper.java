package app.asr;

import android.content.Context;

public class NoRecorderAsrWrapper extends BaseLongRtAsrWrapper {
    public NoRecorderAsrWrapper(Context context) {
        super(context);
    }

    @Override
    public void destroy() {
        releaseRecognizer();
        if (mAsrConnector != null) mAsrConnector.release();
    }

    @Override
    public void stop() {
        stopSpeechRecognizer();
    }

    @Override
    public void pauseRecord() {
    }

    @Override
    public void resumeRecord() {
    }

    /**
     * Starts the recognizer once the config has arrived; this class records nothing itself, the
     * audio comes through sendAudioBytes.
     */
    @Override
    public void startRecord() {
        super.startRecord();
        startSpeechRecognizer();
    }
}
