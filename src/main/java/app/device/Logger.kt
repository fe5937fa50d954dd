package app.device

import android.util.Log
import app.config.GlobalConfig
import log.LogLevel

/**
 * The logger TrackSdk.init installs: writes entries at or above its level (all of them in debug
 * mode) and hands each written entry to the listener.
 */
class Logger(private val level: LogLevel) : LogUtil() {

    interface Listener {
        fun onLog(level: LogLevel, tag: String, msg: String)
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    override fun isLoggable(priority: Int): Boolean =
        GlobalConfig.isDebug() || level != LogLevel.LEVEL_NONE && priority >= priorityOf(level)

    override fun onLog(priority: Int, tag: String, msg: String) {
        listener?.onLog(LogLevel.values().firstOrNull { priorityOf(it) == priority } ?: level, tag, msg)
    }

    private fun priorityOf(level: LogLevel): Int = when (level) {
        LogLevel.LEVEL_VERBOSE -> Log.VERBOSE
        LogLevel.LEVEL_DEBUG -> Log.DEBUG
        LogLevel.LEVEL_INFO -> Log.INFO
        LogLevel.LEVEL_WARNING -> Log.WARN
        LogLevel.LEVEL_ERROR -> Log.ERROR
        else -> Int.MAX_VALUE
    }
}
