/*
 * Builds an AudioRecorder whose AudioRecord comes from MediaProjectionHelper, so it captures audio
 * through screen projection rather than the microphone. Both a null record from the helper and any
 * exception during setup leave the state as ERROR, so callers must check it after construction.
 */
package com.coloros.translate.engine.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;

import app.asr.MediaProjectionHelper;
import translate.util.LogUtils;

public class ScreenAudioRecorder extends AudioRecorder {
    public AudioRecord audioRecord = null;

    public ScreenAudioRecorder(int sampleRate, int channelConfig, int audioFormat) {
        try {
            createRecord(sampleRate, channelConfig, audioFormat);
        } catch (Exception e) {
            LogUtils.logError("ScreenAudioRecorder", "ScreenAudioRecorder initializing error:" + e.getMessage());
            this.state = State.ERROR;
        }
    }

    private void createRecord(int sampleRate, int channelConfig, int audioFormat) {
        getBufferSize(sampleRate, channelConfig, audioFormat);
        audioRecord = MediaProjectionHelper.createAudioRecord(sampleRate, channelConfig, audioFormat);
        // With a null record neither setAudioRecord nor prepare is called, and the recorder stays
        // unusable.
        if (audioRecord != null) {
            setAudioRecord(audioRecord);
            prepare();
            this.state = State.INITIALIZING;
            LogUtils.logError("ScreenAudioRecorder", "updateRecord = ScreenAudioRecorder");
        } else {
            LogUtils.logError("ScreenAudioRecorder", "error occured while ScreenAudioRecorder = null");
            this.state = State.ERROR;
        }
    }

    public static ScreenAudioRecorder create() {
        // Same format as MicAudioRecorder.create: mono 16-bit PCM at the third entry of
        // SAMPLE_RATES.
        return new ScreenAudioRecorder(SAMPLE_RATES[2], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }
}
