/*
 * Wraps a JSONObject so typed reads return a default instead of throwing. Missing or JSON-null
 * keys give 0 or null, and numeric values that fail conversion give 0. parse can still throw
 * JSONException on malformed text.
 */
package tracker

import org.json.JSONException
import org.json.JSONObject

/**
 * @description 对JSONObject做一些防崩溃处理
 */
class SafeJsonObject(private val jsonObject: JSONObject) {

    companion object {
        fun parse(jsonString: String): SafeJsonObject {
            return SafeJsonObject(JSONObject(jsonString))
        }
    }

    fun getDouble(name: String): Double {
        return try {
            if (isMissing(name)) {
                0.0
            } else {
                jsonObject.getDouble(name)
            }
        }  catch (e: JSONException) {
            0.0
        }
    }

    fun getFloat(name: String): Float {
        return try {
            if (isMissing(name)) {
                0.0f
            } else {
                // Read as a double and then narrowed, so the value becomes the nearest Float.
                jsonObject.getDouble(name).toFloat()
            }
        }  catch (e: JSONException) {
            0.0f
        }
    }

    fun getInt(name: String): Int {
        return try {
            if (isMissing(name)) {
                0
            } else {
                jsonObject.getInt(name)
            }
        }  catch (e: JSONException) {
            0
        }
    }

    fun getLong(name: String): Long {
        return try {
            if (isMissing(name)) {
                0L
            } else {
                jsonObject.getLong(name)
            }
        }  catch (e: JSONException) {
            0L
        }
    }

    /**
     * Unlike the numeric getters, this has no catch; optString returns a present non-string value
     * in its string form.
     */
    fun getString(name: String): String? {
        return if (isMissing(name)) {
            null
        } else {
            jsonObject.optString(name)
        }
    }

    fun isMissing(name: String): Boolean {
        // isNull is already true for both an absent key and an explicit JSON null.
        return jsonObject.isNull(name) || (jsonObject.opt(name) == null)
    }

    override fun toString(): String {
        return jsonObject.toString()
    }
}
