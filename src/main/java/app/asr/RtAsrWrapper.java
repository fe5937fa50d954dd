/*
 * Shared contract for the real-time recognition wrappers: configure with AsrParams, send audio,
 * start, pause, resume, stop, destroy, and manage named result callbacks.
 */
package app.asr;

import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.info.AsrParams;

public interface RtAsrWrapper {
    //设置config
    void setConfig(AsrParams config);
    //送音频
    void sendAudioBytes(byte[] data);
    void startRecord();
    //停识别
    void stop();
    void destroy();
    //暂停识别
    void pauseRecord();
    void resumeRecord();
    //注册语音识别的callback
    void registerRtasrListener(String key, IRtasrListener listener);
    void unRegisterRtasrListener(String key);
}
