package app.asr;

import app.recognition.AsrResult;
import app.translation.AccessHelper;

/**
 * 语音识别回调接口
 */
public interface AsrListener {

    void onStart();

    /**
     * 状态回报
     */
    void onStatus(int status, String message);

    void onFinish();

    /**
     * Missing network at start is reported through onStatus, not through this method.
     */
    void onError(int errorCode, String errorMsg);

    void onResult(AsrResult sentence);

    void onPartialText(String s);

    void onTranslation(AccessHelper translationResult);

}
