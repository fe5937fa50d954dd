/*
 * Builds an AudioRecorder fed by the device microphone, sizing its buffer from the base class and
 * preparing it in the constructor. Any exception during setup is caught and turns the state into
 * ERROR instead of propagating, so callers must check the state after construction.
 */
package com.coloros.translate.engine.asr;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import translate.util.LogUtils;

public class MicAudioRecorder extends AudioRecorder {
    public AudioRecord audioRecord = null;

    @SuppressLint("MissingPermission")
    public MicAudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
        try {
            int minBufferSize = getBufferSize(sampleRate, channelConfig, audioFormat);
            audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
            // The record is handed to the base class before prepare, which works on that record.
            setAudioRecord(audioRecord);
            prepare();
            // INITIALIZING is set only after both setAudioRecord and prepare returned without
            // throwing.
            this.state = State.INITIALIZING;

            LogUtils.logError("ExtAudioRecorder", "updateRecord = ScreenAudioRecorder");
        } catch (Exception e) {
            LogUtils.logError("ExtAudioRecorder", "MicAudioRecorder initializing error:" + e.getMessage());
            this.state = State.ERROR;
        }
    }

    public static MicAudioRecorder create() {
        // Mono 16-bit PCM from the microphone at the third entry of SAMPLE_RATES.
        return new MicAudioRecorder(MediaRecorder.AudioSource.MIC, SAMPLE_RATES[2], AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }
}
