/*
 * SdkException of the default error type, whose message defaults to "Server Is Null".
 */
package com.oppo.library.exception

class ServerNullException(errMsg: String = "Server Is Null") : SdkException(ErrorType.DEFAULT_ERROR, errMsg)
