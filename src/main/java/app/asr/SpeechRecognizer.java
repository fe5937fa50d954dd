package app.asr;

import android.util.Pair;

/**
 * The recognition engine (WsManager); the wrappers drive it through a RecognizerTask.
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
