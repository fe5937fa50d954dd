package log

import android.util.Log

/**
 * Level-filtered logger of one cloud-config client. A hook sees every message that passes the
 * level; when it returns true the message is taken as handled and not written to logcat.
 */
class Logger(private val level: LogLevel, private val defaultTag: String) {

    /**
     * Receives the messages of a logger, one method per level. Returns
     * true when it handled the message.
     */
    interface LogHook {
        fun verbose(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun debug(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun info(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun warn(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean
        fun error(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean
    }

    @Volatile
    private var hook: LogHook? = null

    fun setLogHook(hook: LogHook) {
        this.hook = hook
    }

    fun log(tag: String, msg: String) = write(LogLevel.LEVEL_VERBOSE, tag, msg)

    fun debug(tag: String, msg: String) = write(LogLevel.LEVEL_DEBUG, tag, msg)

    fun d(tag: String, msg: String) = write(LogLevel.LEVEL_DEBUG, tag, msg)

    fun info(tag: String, msg: String) = write(LogLevel.LEVEL_INFO, tag, msg)

    fun warn(tag: String, msg: String) = write(LogLevel.LEVEL_WARNING, tag, msg)

    fun e(tag: String, msg: String, throwable: Throwable? = null) =
        write(LogLevel.LEVEL_ERROR, tag, msg, throwable)

    private fun write(msgLevel: LogLevel, tag: String, msg: String, throwable: Throwable? = null) {
        if (msgLevel.ordinal < level.ordinal || level == LogLevel.LEVEL_NONE) return
        val fullTag = "$defaultTag.$tag"
        val handled = hook?.let {
            when (msgLevel) {
                LogLevel.LEVEL_VERBOSE -> it.verbose(fullTag, msg, throwable)
                LogLevel.LEVEL_DEBUG -> it.debug(fullTag, msg, throwable)
                LogLevel.LEVEL_INFO -> it.info(fullTag, msg, throwable)
                LogLevel.LEVEL_WARNING -> it.warn(fullTag, msg, throwable)
                else -> it.error(fullTag, msg, throwable)
            }
        } ?: false
        if (!handled) {
            Log.println(Log.VERBOSE + msgLevel.ordinal, fullTag, msg)
        }
    }
}
