/*
 * Callback set for a speech recognizer: start, status codes with messages, finish, errors,
 * connection open, partial text and translation bytes.
 */
package app.asr;

import okio.ByteString;
import okhttp3.Response;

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

    void onError(int errorCode, String errorMsg);

    void onOpen(Response response);

    void onPartialText(String s);

    void onTranslation(ByteString translationResult);

}
