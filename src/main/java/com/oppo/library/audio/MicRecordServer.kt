/*
 * Reads the microphone through an AudioRecord that is built on first use by Audioaction.buildRead,
 * which also records its session ID. start checks the permission, begins recording and throws if
 * the device did not actually start. pause and resume stop and restart recording and set the state
 * by hand. stop and release read the state back from the recorder. Each dataRead allocates a fresh
 * buffer of bufferSize bytes.
 */
package com.oppo.library.audio

import android.Manifest
import android.media.AudioRecord
import com.oppo.library.core.IBase
import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.oppo.library.util.LogUtils
import com.oppo.library.util.StateUtils
import com.sybetro.library.SlpSdk

internal open class MicRecordServer(private val build: Audioaction.Build,var bufferSize: Int) :
    ActionReadObjImp<ByteArray?>() {

    constructor(build: Audioaction.Build) : this(build, 1280)

    /**
     * Any first call creates the recorder, stop and release included.
     */
    val rRead by lazy {
        return@lazy Audioaction.buildRead(build)
    }

    private fun refreshState() {
        val recordingState = rRead.recordingState
        LogUtils.e(recordingState)
        // Each recording state code is compared with the CODE values; any code matching none of
        // them becomes STATE_STOP.
        mState = when (recordingState) {
            IBase.STATE.STATE_START.CODE -> {
                IBase.STATE.STATE_START
            }

            IBase.STATE.STATE_STOP.CODE -> {
                IBase.STATE.STATE_STOP
            }

            IBase.STATE.STATE_PAUSE.CODE -> {
                IBase.STATE.STATE_PAUSE
            }

            else -> {
                IBase.STATE.STATE_STOP
            }
        }
    }

    override fun getState(): IBase.STATE {
        return mState
    }

    @Synchronized
    override fun pause() {
        rRead.stop()
        // State is set directly here, because a stopped recorder would otherwise be refreshed as
        // stopped, not paused.
        mState = IBase.STATE.STATE_PAUSE
    }

    override fun release() {
        rRead.release()
        refreshState()
    }

    @Synchronized
    override fun dataRead(): ByteArray? {
        val bs = ByteArray(bufferSize)
        // The whole array is returned even when fewer bytes were read, so the tail stays zero. A
        // result of zero or a negative error code gives null.
        if (rRead.read(bs, 0, bs.size) > 0)
            return bs

        return null
    }

    override fun resume() {
        rRead.startRecording()
        mState = IBase.STATE.STATE_START

    }

    override fun start() {
        StateUtils.isPermission(SlpSdk.getCONTEXT(),Manifest.permission.RECORD_AUDIO)
        rRead.startRecording()
        // If startRecording leaves the recorder idle, the code reports it as
        // DEFAULT_MIC_OCCUPY_ERROR.
        if (rRead.recordingState != AudioRecord.RECORDSTATE_RECORDING) {
            throw SdkException(ErrorType.DEFAULT_MIC_OCCUPY_ERROR)
        }

        LogUtils.e("Mic start")
        refreshState()

    }

    @Synchronized
    override fun stop() {

        LogUtils.e("MIC STATUS", rRead.state, rRead.state != AudioRecord.STATE_INITIALIZED)

        // A recorder that never initialised or was released is left untouched, and the state is
        // not refreshed.
        if (rRead.state != AudioRecord.STATE_INITIALIZED) {
            return
        }
        rRead.stop()
        refreshState()
    }


}
