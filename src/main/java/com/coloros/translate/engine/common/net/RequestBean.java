/*
 * Base request carrying a random UUID string as requestId, new for each instance.
 */
package com.coloros.translate.engine.common.net;

import androidx.annotation.Keep;

import java.util.UUID;

@Keep
public class RequestBean {

    public String requestId = UUID.randomUUID().toString();

}
