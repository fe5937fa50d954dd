/*
 * Generic response holder with an integer code, message text and a payload of type T.
 */
package com.coloros.translate.engine.common.net;

import androidx.annotation.Keep;

@Keep
public class ResponseBean<T> {

    public int code;

    public T data;

    public String msg;

}
