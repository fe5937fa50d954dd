package app.asr;

import android.content.Context;

public class NoOpAsrWrapper extends BaseLongRtAsrWrapper {
    public NoOpAsrWrapper(Context context) {
        super(context);
        // Recognizer starts at construction; the record methods below are empty, so this class
        // feeds no audio itself.
        startSpeechRecognizer();
    }

    @Override
    public void destroy() {
        releaseRecognizer();
        if (connector != null) connector.release();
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

    @Override
    public void startRecord() {
    }
}
