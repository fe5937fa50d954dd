/*
 * Static wrappers over android.util.Log; @JvmStatic lets Java call them as plain static methods.
 */
package app.log

import android.util.Log

object Logger {
    @JvmStatic
    fun debug(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    @JvmStatic
    fun error(tag: String, msg: String, t: Throwable) {
        Log.e(tag, msg, t)
    }
}
