/*
 * Base lifecycle that starts at STATE_STOP. The synchronized start and stop skip when the action
 * is already in the target state. Otherwise they store whatever STATE startEx or stopEx returns,
 * so a hook decides the resulting state.
 */
package com.sybetro.sdk.abstract_.base

abstract class ActionWrap : IAction {
    var thisStatus: STATE = STATE.STATE_STOP


    final override val status: STATE
        get() = thisStatus

    @Synchronized
    final override fun start() {
        if (thisStatus == STATE.STATE_START) {
            return
        }
        thisStatus = startEx()
    }

    abstract fun startEx(): STATE


    @Synchronized
    final override fun stop() {
        if (thisStatus == STATE.STATE_STOP) {
            return
        }
        thisStatus = stopEx()
    }

    abstract fun stopEx(): STATE
}
