/*
 * Maps a throwable to an ErrorType: an SdkException keeps its own, timeouts and unknown hosts
 * become network errors, and anything else gets the default.
 */
package com.oppo.library.exception

import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * SdkException messages already contain type.msg, so it is left out; a timeout gives
 * "DEFAULT_NETWORK_ERROR:Network Error[timeout]".
 */
class ErrorInfo(val type: ErrorType = ErrorType.DEFAULT_ERROR, val throwable: Throwable, val message: String = "${type.name}:${if (throwable is SdkException) "" else type.msg}[${throwable.message}]") {







    companion object{



        fun getExceptionInfo(t: Throwable): ErrorInfo {

            var type = ErrorType.DEFAULT_ERROR
            if (t is SdkException) {
                type = t.err
            } else if (t is SocketTimeoutException || t is UnknownHostException) {
                type = ErrorType.DEFAULT_NETWORK_ERROR
            }

            return ErrorInfo(type, t)
        }

    }
}
