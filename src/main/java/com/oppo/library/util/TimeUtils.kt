/*
 * Formats the current time with SimpleDateFormat instances cached per pattern string, so each
 * pattern is built once and then reused.
 */
package com.oppo.library.util

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

object TimeUtils {
    /**
     * Keyed by pattern string and touched only under the object's lock.
     */
    private val maps = HashMap<String, SimpleDateFormat>()

    @JvmStatic
    @Synchronized
    fun formatTime(format: String): String {
        // Synchronized because SimpleDateFormat is not thread-safe and the cached instance is
        // shared across callers.
        return getFormatInstance(format).format(Date())
    }

    @JvmStatic
    fun formatTimeMillis(): String = formatTime("yyyyMMdd HH-mm-ss-SSS")

    @JvmStatic
    fun formatTimeSeconds(): String = formatTime("yyyyMMdd HH-mm-ss")

    @SuppressLint("SimpleDateFormat")
    @Synchronized
    fun getFormatInstance(format: String): SimpleDateFormat {
        return maps[format] ?: SimpleDateFormat(format).also { maps[format] = it }
    }
}
