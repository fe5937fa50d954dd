/*
 * Extends IAction with pause and resume, as implemented by ActionPauseWrap.
 */
package com.sybetro.sdk.abstract_.base

interface IActionPause : IAction {

    fun pause()

    fun resume()
}
