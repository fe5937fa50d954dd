/*
 * Creates AudioRecord and AudioTrack objects from one Build description. An rSource of -9 is
 * replaced by the microphone when recording and by the music stream when playing. buildRead stores
 * the new recorder's audio session ID in session, and buildPlay hands that ID to AudioTrack. A
 * track built after a recorder therefore joins that recorder's session, so the recorder must be
 * built first.
 */
package com.oppo.library.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioRecord
import android.media.AudioTrack
import android.media.MediaRecorder
import com.oppo.library.util.LogUtils

class Audioaction private constructor() {

    /**
     * rBufferedSize is fixed when the Build is created. By default it is 21 times the minimum
     * AudioRecord buffer for the given rate, channel and encoding, and that value is used for
     * playback too.
     */
    data class Build(
        var rSource: Int,
        var rSampleHZ: Int,
        var rChannel: Int,
        var rEncoding: Int,
        var rBufferedSize: Int = AudioRecord.getMinBufferSize(rSampleHZ, rChannel, rEncoding) * 21
    )

    /**
     * This is 16 kHz mono 16-bit PCM, with the -9 source left for the builders to resolve.
     */
    var rBuild = Build(-9, 16000, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT)


    companion object {
        @JvmStatic
        val instance: Audioaction by lazy {
            Audioaction()
        }
        /**
         * Holds 0 until buildRead first runs, and after that the latest recorder's session ID.
         * Each read of it is logged.
         */
        var session: Int = 0
            get() {
                LogUtils.e("session", field)
                return field
            }

        fun buildPlay(build: Build): AudioTrack {
            // Works on a copy, so the caller's Build keeps -9 and can serve both buildRead and
            // buildPlay.
            val build = build.copy()
            if (build.rSource == -9)
                build.rSource = AudioManager.STREAM_MUSIC
            LogUtils.e("buildPlay " + build.rSource)

            return AudioTrack(
                build.rSource,
                build.rSampleHZ,
                build.rChannel,
                build.rEncoding,
                build.rBufferedSize,
                AudioTrack.MODE_STREAM,
                session
            )
        }
        fun buildRead(build: Build): AudioRecord {


            val build = build.copy()
            if (build.rSource == -9)
                build.rSource = MediaRecorder.AudioSource.MIC

            LogUtils.e("buildRead " + build.rSource)
            val rRead = AudioRecord(
                build.rSource,
                build.rSampleHZ,
                build.rChannel,
                build.rEncoding,
                build.rBufferedSize
            )

            session = rRead.audioSessionId
            return rRead
        }
    }
}
