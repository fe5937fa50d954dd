/*
 * Adapts Logger.LogHook so that calls to the hook at every level are routed to the shared logger
 * returned by getLogger.
 */
package app.config2

import common.getLogger
import log.Logger

/**
 * Forwards each level to the shared logger's method of the same name.
 */
class LoggerAdapter : Logger.LogHook {
    override fun verbose(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().verbose(tag, message, throwable, args)
        // All five methods return true whatever the shared logger does with the message.
        return true
    }

    override fun debug(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().debug(tag, message, throwable, args)
        return true
    }

    override fun info(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().info(tag, message, throwable, args)
        return true
    }

    override fun warn(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().warn(tag, message, throwable, args)
        return true
    }

    override fun error(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().error(tag, message, throwable, args)
        return true
    }
}
