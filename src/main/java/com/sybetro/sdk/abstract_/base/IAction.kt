/*
 * Contract for an object that can start, stop, report its STATE and be released.
 */
package com.sybetro.sdk.abstract_.base

interface IAction : IRelease {

    val status: STATE
    fun start()

    fun stop()
}
