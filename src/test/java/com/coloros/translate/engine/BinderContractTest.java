/*
 * Checks that the generated Proxy classes send each call's arguments, in order, to a Stub and
 * bring return values back. Each Proxy wraps a Stub directly, so every call is written to a Parcel
 * and read back by the Stub in the same process. The Stubs append what they receive to the shared
 * seen list, and the test compares its string form with the expected sequence.
 */
package com.coloros.translate.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.coloros.translate.engine.info.AsrParams;
import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A client in another process talks to the engines through the Proxy classes; each call must
 * reach the service's Stub with its arguments in order.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderContractTest {
    /**
     * Stub methods append here; every assertion compares its toString with the expected sequence.
     */
    private final List<String> seen = new ArrayList<>();

    @Test
    public void translateCallsCrossTheBinder() throws Exception {
        ITranslateEngine engine = new ITranslateEngine.Stub.Proxy(new ITranslateEngine.Stub() {
            public void translate(String from, String to, String text, ITranslateListener l) {
            }

            public void translateList(String from, String to, List<String> texts, ITranslateListener l) {
            }

            public void translateListWithSmooth(String from, String to, List<String> texts, String joined,
                    ITranslateListener l) {
                // l != null records whether a listener arrived; the call passes null, so false is
                // expected.
                seen.add(from + to + texts + joined + (l != null));
            }

            public boolean existsOfflinePackage(String from, String to) {
                return "en".equals(from) && "zh".equals(to);
            }

            public void release() {
            }
        });
        engine.translateListWithSmooth("en", "zh", Arrays.asList("a", "b"), "a\nb", null);
        // The parts join with no separators: en, zh, [a, b], a newline b, then false.
        assertEquals("[enzh[a, b]a\nbfalse]", seen.toString());
        // The Stub's boolean comes back through the reply parcel, true only for en to zh.
        assertTrue(engine.existsOfflinePackage("en", "zh"));
        assertFalse(engine.existsOfflinePackage("zh", "en"));
    }

    @Test
    public void realTimeAsrCallsAndCallbacksCrossTheBinder() throws Exception {
        // Callbacks made through this Proxy also cross a Parcel before they reach the Stub.
        IRtasrListener listener = new IRtasrListener.Stub.Proxy(new IRtasrListener.Stub() {
            public void onRtasrResult(AsrResult r) {
                seen.add(r.voiceResult + r.index + r.sliceType);
            }

            public void onStart() {
            }

            public void onStatus(int code, String message) {
                seen.add(code + message);
            }

            public void onStop() {
            }

            public void onTranslateResult(AsrTranslateResult r) {
            }

            public void onVoiceData(byte[] buffer) {
            }

            public void onVoiceVolume(double volume) {
                seen.add("" + volume);
            }
        });
        IRtasrEngine engine = new IRtasrEngine.Stub.Proxy(new IRtasrEngine.Stub() {
            public void setConfig(AsrParams p) {
                // Records each AsrParams field, including the Bundle extra, to show the parcelable
                // arrives intact: zh, en, 3000, 3, true.
                seen.add(p.fromLanguage + p.toLanguage + p.sliceTime + p.mode + p.extras.getBoolean("subtitleUsePlan"));
            }

            public void sendAudioBytes(byte[] data) {
                // Only the array length is recorded, 640 here.
                seen.add("" + data.length);
            }

            public void startRecord() {
            }

            public void stop() {
            }

            public void destroy() {
            }

            public void pauseRecord() {
            }

            public void resumeRecord() {
            }

            public void registerRtasrListener(String key, IRtasrListener l) {
                seen.add(key);
            }

            public void unRegisterRtasrListener(String key) {
            }
        });
        AsrParams params = new AsrParams();
        params.fromLanguage = "zh";
        params.toLanguage = "en";
        params.sliceTime = 3000;
        params.mode = 3;
        params.extras = new Bundle();
        params.extras.putBoolean("subtitleUsePlan", true);
        engine.setConfig(params);
        engine.sendAudioBytes(new byte[640]);
        engine.registerRtasrListener("key", listener);
        AsrResult result = new AsrResult();
        result.voiceResult = "hi";
        result.index = 4;
        result.sliceType = 2;
        listener.onRtasrResult(result);
        listener.onStatus(7, "silence");
        listener.onVoiceVolume(0.5);
        // The order follows the calls: config, audio length, listener key, result hi with 4 and 2,
        // status 7 with silence, and volume 0.5.
        assertEquals("[zhen30003true, 640, key, hi42, 7silence, 0.5]", seen.toString());
    }
}
