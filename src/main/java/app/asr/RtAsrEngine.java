package app.asr;

import com.coloros.translate.engine.IRtasrEngine;
import com.coloros.translate.engine.IRtasrListener;
import com.coloros.translate.engine.info.AsrParams;

import engine.Engine;

import translate.util.ThreadPoolUtil;

/**
 * The real-time recognition engine a client holds: each call goes to its wrapper. The config and
 * the listeners are taken at once; the rest is posted in order to the request thread, where
 * startRecord may wait for a config that has not arrived yet.
 */
public class RtAsrEngine extends IRtasrEngine.Stub implements Engine {
    public final RtAsrWrapper wrapper;

    public RtAsrEngine(RtAsrWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void setConfig(AsrParams config) {
        wrapper.setConfig(config);
    }

    @Override
    public void sendAudioBytes(byte[] data) {
        ThreadPoolUtil.postRequest(() -> wrapper.sendAudioBytes(data));
    }

    @Override
    public void startRecord() {
        ThreadPoolUtil.postRequest(wrapper::startRecord);
    }

    @Override
    public void stop() {
        ThreadPoolUtil.postRequest(wrapper::stop);
    }

    @Override
    public void destroy() {
        ThreadPoolUtil.postRequest(wrapper::destroy);
    }

    @Override
    public void pauseRecord() {
        ThreadPoolUtil.postRequest(wrapper::pauseRecord);
    }

    @Override
    public void resumeRecord() {
        ThreadPoolUtil.postRequest(wrapper::resumeRecord);
    }

    @Override
    public void registerRtasrListener(String key, IRtasrListener listener) {
        wrapper.registerRtasrListener(key, listener);
    }

    @Override
    public void unRegisterRtasrListener(String key) {
        wrapper.unRegisterRtasrListener(key);
    }
}
