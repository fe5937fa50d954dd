/*
 * Adds pause and resume to ActionWrap, both synchronized. pause acts only from STATE_START and
 * resume only from STATE_PAUSE. The STATE that the subclass hook returns becomes the new status.
 */
package com.sybetro.sdk.abstract_.base

abstract class ActionPauseWrap : ActionWrap(), IActionPause {


    @Synchronized
    final override fun pause() {
        if (thisStatus != STATE.STATE_START) {
            return
        }
        thisStatus = pauseEx()
    }

    abstract fun pauseEx(): STATE

    @Synchronized
    final override fun resume() {
        if (thisStatus != STATE.STATE_PAUSE) {
            return
        }
        thisStatus = resumeEx()
    }

    abstract fun resumeEx(): STATE
}
