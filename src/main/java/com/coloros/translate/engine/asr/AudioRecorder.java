package com.coloros.translate.engine.asr;

import android.media.AudioRecord;

import java.util.Arrays;

import app.asr.RecorderCallback;
import translate.util.LogUtils;

/**
 * Base of the recorders: reads PCM from its AudioRecord on its own thread in 40 ms frames and hands
 * each frame, and its level in dB, to the callback. onRecordPre comes before the first frame and
 * onRecordPost after release, once each.
 */
public class AudioRecorder {
    private static final String TAG = "AudioRecorder";

    public enum State { INITIALIZING, RECORDING, PAUSED, STOPPED, ERROR }

    /** Index 2, 16 kHz, is the rate the recognizer takes. */
    public static final int[] SAMPLE_RATES = {8000, 11025, 16000, 22050, 44100};

    public volatile State state = State.INITIALIZING;
    private AudioRecord audioRecord;
    private RecorderCallback callback;
    private byte[] frame;
    private Thread readThread;
    private volatile boolean released;
    private final Object lock = new Object();

    /** Twice the platform minimum, and room for two 40 ms frames. */
    public int getBufferSize(int sampleRate, int channelConfig, int audioFormat) {
        int min = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        return Math.max(min * 2, sampleRate / 25 * 2 * 2);
    }

    public void setAudioRecord(AudioRecord audioRecord) {
        this.audioRecord = audioRecord;
    }

    public void setCallback(RecorderCallback callback) {
        this.callback = callback;
    }

    /**
     * Sizes the frame to 40 ms of the record's format. Throws IllegalStateException when the
     * record did not initialise; a second call, or one after a failure, does nothing.
     */
    public void prepare() {
        if (frame != null || state == State.ERROR) {
            return;
        }
        if (audioRecord == null || audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IllegalStateException("AudioRecord not initialized");
        }
        frame = new byte[audioRecord.getSampleRate() / 25 * audioRecord.getChannelCount() * 2];
    }

    public void init() {
        prepare();
    }

    public void start() {
        synchronized (lock) {
            if (state == State.ERROR || frame == null || released || readThread != null) {
                LogUtils.logError(TAG, "start ignored, state = " + state);
                return;
            }
            audioRecord.startRecording();
            state = State.RECORDING;
            readThread = new Thread(this::readLoop, "asr_recorder");
            readThread.start();
        }
    }

    public void pause() {
        synchronized (lock) {
            if (state == State.RECORDING) {
                state = State.PAUSED;
                audioRecord.stop();
            }
        }
    }

    public void resume() {
        synchronized (lock) {
            if (state == State.PAUSED) {
                audioRecord.startRecording();
                state = State.RECORDING;
                lock.notifyAll();
            }
        }
    }

    /**
     * Ends the read loop, waits for its last frame, then reports onRecordPost and frees the record.
     */
    public void release() {
        Thread thread;
        synchronized (lock) {
            if (released) {
                return;
            }
            released = true;
            lock.notifyAll();
            thread = readThread;
        }
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (thread != null && callback != null) {
            callback.onRecordPost();
        }
        if (audioRecord != null) {
            if (state == State.RECORDING) {
                audioRecord.stop();
            }
            audioRecord.release();
        }
        state = State.STOPPED;
    }

    private void readLoop() {
        if (callback != null) {
            callback.onRecordPre();
        }
        while (!released) {
            synchronized (lock) {
                while (state == State.PAUSED && !released) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            int read = released ? 0 : audioRecord.read(frame, 0, frame.length);
            if (read < 0) {
                LogUtils.logError(TAG, "read error " + read);
                return;
            }
            // A frame read across a pause or release is dropped.
            if (read > 0 && state == State.RECORDING && !released && callback != null) {
                byte[] data = Arrays.copyOf(frame, read);
                callback.onAudioData(data, read);
                callback.onVoiceVolume(decibels(data, read));
            }
        }
    }

    /** 10·log10 of the mean square of the 16-bit samples; 0 for silence. */
    private static double decibels(byte[] data, int size) {
        long sum = 0;
        for (int i = 0; i + 1 < size; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (long) sample * sample;
        }
        double mean = size < 2 ? 0 : sum / (double) (size / 2);
        return mean < 1 ? 0 : 10 * Math.log10(mean);
    }
}
