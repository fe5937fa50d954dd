/*
 * Lifecycle callbacks for start, completion and end, plus onError.
 */
package com.oppo.library.core

interface IListener : IBase.IError {
    fun onStart()

    fun onCompleted()

    fun onEnd()

}
