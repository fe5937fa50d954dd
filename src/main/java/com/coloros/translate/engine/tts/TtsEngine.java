/*
 * TTS engine exposed over a binder. It posts play, stop and destroy to the shared thread pool,
 * where they run against one OnlineTtsWrapper. release is the exception and runs on the caller's
 * thread.
 */
package com.coloros.translate.engine.tts;

import android.content.Context;

import com.coloros.translate.engine.ITtsEngine;
import com.coloros.translate.engine.ITtsListener;
import com.coloros.translate.engine.info.TtsParams;

import engine.Engine;

import translate.util.LogUtils;
import translate.util.ThreadPoolUtil;

public class TtsEngine extends ITtsEngine.Stub implements Engine {

    public OnlineTtsWrapper wrapper;

    public TtsEngine(Context context) {
        wrapper = new OnlineTtsWrapper(context);
    }

    @Override
    public void release() {
        wrapper.release();
    }

    private void doRelease() {
        wrapper.release();
    }

    @Override
    public void destroy() {
        ThreadPoolUtil.postRequest(this::doRelease);
    }

    /**
     * Wraps the client listener anew for each call before handing it to the wrapper.
     */
    private void doPlayText(String text, TtsParams params, ITtsListener listener) {
        wrapper.speak(text, params, new TtsListenerWrapper(listener));
    }

    @Override
    public void playText(String text, TtsParams params, ITtsListener listener) {
        LogUtils.logDebug("TtsEngine", "playText "+text);
        // Returns immediately, and the text is synthesized on a pool thread.
        ThreadPoolUtil.postRequest(() -> doPlayText(text, params, listener));
    }

    private void doStopPlay() {
        wrapper.stop();
    }

    @Override
    public void stopPlay() {
        ThreadPoolUtil.postRequest(this::doStopPlay);
    }
}
