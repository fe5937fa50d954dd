/*
 * Holds process-wide values in one shared, unsynchronized map keyed by string; unset keys read
 * back as null.
 */
package com.oppo.library

import java.util.HashMap

internal object SDKParams {
    private val paramsMap = HashMap<String, Any?>()
    fun getParamsValue(key: String): Any? {
        return paramsMap[key]
    }

    fun setParams(key: String, `object`: Any?) {
        paramsMap[key] = `object`
    }

    enum class PARAMS_KEY {
        ASR_SERVER, TTS_SERVER, AEC_SESSION
    }
}
