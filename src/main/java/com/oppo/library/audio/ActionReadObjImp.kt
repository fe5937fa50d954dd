/*
 * Gives readable actions a default lifecycle that only records state. Start and resume set
 * STATE_START, pause sets STATE_PAUSE, and stop sets STATE_STOP.
 */
package com.oppo.library.audio

import com.oppo.library.core.IBase

abstract class ActionReadObjImp<T> : IBase.IActionReadObj<T> {
    /**
     * Starts stopped; subclasses such as MicRecordServer write it directly.
     */
    var mState: IBase.STATE = IBase.STATE.STATE_STOP;
    override fun getState(): IBase.STATE {
        return mState
    }

    override fun pause() {
        mState = IBase.STATE.STATE_PAUSE
    }

    override fun resume() {
        mState = IBase.STATE.STATE_START
    }

    override fun start() {
        mState = IBase.STATE.STATE_START
    }

    override fun stop() {
        mState = IBase.STATE.STATE_STOP
    }
}
