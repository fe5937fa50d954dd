package utils

import android.util.Log

/** Debug log of the entity converter. */
object ConverterLogger {
    fun d(tag: String, msg: String, t: Throwable) {
        Log.d(tag, msg, t)
    }
}
