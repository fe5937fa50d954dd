/*
 * Minimal ActionWrap whose hooks always return the requested state, so start and stop only flip
 * status. release does nothing.
 */
package com.sybetro.sdk.abstract_.base

class TServer : ActionWrap() {
    override fun startEx(): STATE {
        return STATE.STATE_START;
    }

    override fun stopEx(): STATE {
        return STATE.STATE_STOP;
    }

    override fun release() {

    }
}
