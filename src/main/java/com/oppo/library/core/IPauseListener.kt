/*
 * Extends IListener with notifications for pause and resume.
 */
package com.oppo.library.core

interface IPauseListener : IListener {
    fun onPause()
    fun onResume()
}
