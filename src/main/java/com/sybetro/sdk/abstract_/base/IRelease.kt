/*
 * Single-method contract that every IAction inherits through release.
 */
package com.sybetro.sdk.abstract_.base

interface IRelease {

    fun release()
}
