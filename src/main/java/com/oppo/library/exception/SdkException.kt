/*
 * Exception carrying an ErrorType; its message joins the type text with an optional errMsg.
 */
package com.oppo.library.exception

open class SdkException(val err: ErrorType, val errMsg: String = "") : Exception("${err.msg}::${if (errMsg.isEmpty()) "" else " -> $errMsg"}")
