package app.asr;

import android.util.Pair;

/**
 * The wrappers shown here use SpeechRecognizer2, not this interface.
 */
public interface SpeechRecognizer {
    void setMode(int type);
    void setSentenceMode(boolean sentenceMode);
    void setParams(Pair<String, String> langs);
    void start();
    void stop();
    void release();

    void setCallback(AsrListener listener);
    boolean feedAudio(byte[] audio);

}
