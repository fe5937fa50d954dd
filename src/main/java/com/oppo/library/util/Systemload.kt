/*
 * Loads a native library by name, printing any loading failure and turning it into an SdkException
 * of the JNI error type.
 */
package com.oppo.library.util

import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException

object Systemload {

    @JvmStatic
    fun load(name: String) {
        try {
            System.loadLibrary(name)
        } catch(e: Throwable) {
            e.printStackTrace()
            throw SdkException(ErrorType.DEFAULT_JNI_ERROR, "load jni $name error !")
        }

    }
}
