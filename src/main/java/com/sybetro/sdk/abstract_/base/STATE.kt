/*
 * Lifecycle states, each paired with a fixed integer CODE from 1 to 3.
 */
package com.sybetro.sdk.abstract_.base

enum class STATE(public val CODE: Int) {
    STATE_START(1),
    STATE_STOP(2),
    STATE_PAUSE(3),
}
