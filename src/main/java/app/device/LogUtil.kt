/*
 * Every level method formats its message and passes it to print. print checks isLoggable before
 * anything else, so a subclass decides what is written by overriding isLoggable. Each written
 * entry goes to onLog before it reaches logcat.
 */
package app.device

import android.util.Log
import app.config.GlobalConfig
import track.core.TrackConfig

/**
 * The SDK's logger: writes to android.util.Log. Without a level (no SDK logger installed) it
 * writes only while the SDK is in debug mode.
 */
open class LogUtil {

    /** Priorities follow android.util.Log (VERBOSE 2 .. ERROR 6). */
    protected open fun isLoggable(priority: Int): Boolean = GlobalConfig.isDebug()

    /**
     * The stack trace of t is appended only to the logcat text; onLog gets the message alone.
     */
    private fun print(priority: Int, tag: String, msg: String, t: Throwable? = null) {
        if (!isLoggable(priority)) return
        onLog(priority, tag, msg)
        Log.println(priority, tag, if (t == null) msg else msg + '\n' + Log.getStackTraceString(t))
    }

    protected open fun onLog(priority: Int, tag: String, msg: String) {}

    /**
     * Formats only when args are given, so a message with a stray % and no args is logged as is. A
     * bad pattern or mismatched args fall back to the raw message.
     */
    private fun format(msg: String, args: Array<out Any?>): String =
        if (args.isEmpty()) msg else try { String.format(msg, *args) } catch (e: Exception) { msg }

    /**
     * The message is formatted even when the entry is then filtered out by isLoggable.
     */
    fun verbose(tag: String, msg: String, t: Throwable? = null, args: Array<out Any?> = emptyArray()) = print(Log.VERBOSE, tag, format(msg, args), t)
    fun debug(tag: String, msg: String, t: Throwable? = null, args: Array<out Any?> = emptyArray()) = print(Log.DEBUG, tag, format(msg, args), t)
    fun info(tag: String, msg: String, t: Throwable? = null, args: Array<out Any?> = emptyArray()) = print(Log.INFO, tag, format(msg, args), t)
    fun warn(tag: String, msg: String, t: Throwable? = null, args: Array<out Any?> = emptyArray()) = print(Log.WARN, tag, format(msg, args), t)
    fun error(tag: String, msg: String, t: Throwable? = null, args: Array<out Any?> = emptyArray()) = print(Log.ERROR, tag, format(msg, args), t)

    /**
     * Short aliases that map to debug, warn or error without a throwable or args.
     */
    fun log(tag: String, msg: String) = debug(tag, msg)
    fun d(tag: String, msg: String) = debug(tag, msg)
    fun w(tag: String, msg: String) = warn(tag, msg)
    fun e(tag: String, msg: String) = error(tag, msg)
    fun logDebug(tag: String, msg: String) = debug(tag, msg)
    fun logWarning(tag: String, msg: String) = warn(tag, msg)

    companion object {
        /** Logs through [target] when it is a LogUtil, else through the SDK's logger. */
        @JvmStatic
        fun d(target: Any?, tag: String, msg: String) {
            ((target as? LogUtil) ?: TrackConfig.getLogger()).debug(tag, msg)
        }
    }
}
