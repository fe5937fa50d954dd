/*
 * Plays byte chunks passed to enqueue on a background thread. The track starts when the first
 * chunk arrives, and a chunk's listener is notified after a chunk marked last has been written.
 * enqueue may be called from any thread because LinkedBlockingQueue is thread-safe. flushPlayback
 * silences output and drops queued chunks but leaves the loop running, while release also ends the
 * loop.
 */
package com.coloros.translate.engine.tts;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;

import translate.util.LogUtils;

/**
 * Writes queued chunks to a single 16 kHz mono 16-bit AudioTrack from its own thread. Once
 * requestStop ends the loop, the thread releases the track and is never restarted.
 */
public class AudioPlayer {

    public static String TAG = "AudioPlayer";

    /**
     * Smallest buffer the platform accepts for this format. The track is given twice this size.
     */
    public int minBufferSize;

    public AudioTrack audioTrack;

    /**
     * Chunk being written by the player thread. flushPlayback reads it from another thread to
     * notify its listener.
     */
    public AudioChunk currentChunk;

    /**
     * Volatile so that requestStop, called on another thread, is seen by the loop.
     */
    public volatile boolean playing = false;

    public Thread playerThread;

    public LinkedBlockingQueue<AudioChunk> queue = new LinkedBlockingQueue<>();

    public AudioPlayer() {
        LogUtils.logInfo(TAG, "init...");
        minBufferSize = AudioTrack.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT
        );
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                minBufferSize * 2, AudioTrack.MODE_STREAM
        );

        playing = true;

        playerThread = new Thread(() -> playLoop());
        playerThread.start();    // 开始监听
    }

    private void playLoop() {
        while(playing){
            // poll does not block. When the queue is empty the loop sleeps 20 ms, so while idle it
            // rechecks playing about every 20 ms.
            currentChunk = queue.poll();
            if(currentChunk == null){
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }else{
                int playState = audioTrack.getPlayState();
                // The track is started lazily, and started again after flushPlayback has paused
                // it.
                if (playState != AudioTrack.PLAYSTATE_PLAYING) {
                    LogUtils.logDebug(TAG,"audioTrack.play");
                    audioTrack.play();
                }
                LogUtils.logDebug(TAG,"audioTrack.write");

                // In stream mode this write blocks until the whole chunk is buffered, so chunks
                // play back to back in queue order.
                audioTrack.write(currentChunk.data, 0, currentChunk.data.length);
                LogUtils.logDebug(TAG,"audioTrack.write end"+currentChunk.isLast);
                // onTtsEndWord fires only if the track is still playing, for example when
                // flushPlayback has not paused it in the meantime. onStop fires for every last
                // chunk that has a listener.
                if(currentChunk.listener != null && currentChunk.isLast){
                    if (audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                        currentChunk.listener.onTtsEndWord();
                    }
                    currentChunk.listener.onStop();

                    LogUtils.logDebug(TAG," mTempData.mITtsListener.onStop");

                    // Cleared so a later flushPlayback does not call onStop again for an utterance
                    // that has finished.
                    currentChunk = null;
                }
            }
        }
        // Reached only after requestStop. The track is released on this thread, after its final
        // write has returned.
        audioTrack.release();
        LogUtils.logDebug(TAG,"released!");
    }

    public void requestStop(){
        playing = false;
        LogUtils.logDebug(TAG,"releasing...");
    }

    public void enqueue(AudioChunk chunk){
        LogUtils.logDebug(TAG,"data enqueue.");
        queue.offer(chunk);
    }

    public void release(){
        // The loop may still be writing when flushPlayback pauses the track. The track itself is
        // released later, on the player thread.
        requestStop();
        flushPlayback();
    }

    public void flushPlayback() {
        try {
            AudioChunk chunk = currentChunk;
            if (queue != null && chunk != null) {
                // Tells the listener of the current chunk to stop, then drops every queued chunk,
                // whichever listener it belongs to.
                chunk.listener.onStop();
                queue.clear();
            }
            if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                audioTrack.pause();
            }
            // Discards audio that was written but not yet played. An IllegalStateException from
            // pause or flush is logged and not rethrown.
            audioTrack.flush();
            LogUtils.logDebug(TAG,"paused.");
        } catch (IllegalStateException ex) {
            LogUtils.logError(TAG, "stopPlay : exception = " + ex);
        }
    }

    public static class AudioChunk {
        public byte[] data;
        public TtsListenerWrapper listener;
        public boolean isLast;

        /**
         * The Boolean isLast is unboxed into the primitive field.
         */
        public AudioChunk(byte[] data, TtsListenerWrapper listener, Boolean isLast) {
            this.data = data;
            this.listener = listener;
            this.isLast = isLast;
        }
    }
}
