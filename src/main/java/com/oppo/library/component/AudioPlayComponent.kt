/*
 * Plays PCM byte buffers on an AudioTrack and passes each buffer on unchanged. The default track
 * is built from the shared Audioaction build settings, copied with 16000 Hz and a 3200 buffer
 * size. initComponent starts playback, and doComponent writes only while the track plays and is
 * not muted. pause, resume and stopComponent move the track between states, and release frees it.
 */
package com.oppo.library.component

import android.media.AudioTrack
import com.oppo.library.audio.Audioaction
import com.oppo.library.core.IBase
import com.oppo.library.util.LogUtils

open class AudioPlayComponent(
    private val rPlay: AudioTrack = Audioaction.buildPlay(
        Audioaction.instance.rBuild.copy(rSampleHZ = 16000, rBufferedSize = 3200)
    )
) : IBase.IByteComponent, IBase.IPause {
    /**
     * Muting flushes queued audio so sound stops at once; unmuting only lets later writes through.
     */
    var mute = false
        set(value) {
            field = value
            doFlush()
        }

    private fun doFlush() {
        if (rPlay.state == AudioTrack.STATE_INITIALIZED && mute) rPlay.flush()
    }

    var volume = 1f
        set(value) {
            field = value
            rPlay.setStereoVolume(value, value)
        }

    /**
     * Buffers that arrive while paused, stopped or muted are dropped, not queued, yet still
     * returned for the next component.
     */
    override fun doComponent(arg: ByteArray): ByteArray {
        if (rPlay.playState == AudioTrack.PLAYSTATE_PLAYING) {
            if (!mute) rPlay.write(arg, 0, arg.size)
        }
        return arg
    }


    override fun initComponent() {
        LogUtils.e("play start")
        // A second init while playing neither restarts playback nor reapplies the volume.
        if (rPlay.playState == AudioTrack.PLAYSTATE_PLAYING) return
        rPlay.play()
        rPlay.setStereoVolume(volume, volume)
    }

    override fun release() {
        LogUtils.e("play release")
        rPlay.flush()
        rPlay.release()
    }

    override fun stopComponent() {
        LogUtils.e("play stop")
        // Skipped when the track never reached the initialized state.
        if (rPlay.state != AudioTrack.STATE_INITIALIZED) return
        if (rPlay.playState == AudioTrack.PLAYSTATE_PLAYING) rPlay.pause()
        rPlay.flush()
        rPlay.stop()
    }

    override fun resume() {
        if (rPlay.playState == AudioTrack.PLAYSTATE_PAUSED) rPlay.play()
    }

    override fun pause() {
        if (rPlay.playState == AudioTrack.PLAYSTATE_PLAYING) rPlay.pause()
    }
}
