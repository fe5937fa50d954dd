package com.oppo.library.util

import com.google.gson.JsonParseException
import com.google.gson.JsonParser

object GsonUtils {

    /**
     * True when text is a JSON object.
     */
    fun isJson(text: String): Boolean = try {
        JsonParser.parseString(text).isJsonObject
    } catch (e: JsonParseException) {
        false
    }
}
