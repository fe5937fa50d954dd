package app.config2

import common.getLogger
import log.Logger

/**
 * Forwards levels a to e to the shared logger's verbose, debug, info, warn and error, in that
 * order.
 */
class LoggerAdapter : Logger.LogHook {
    /**
     * Every method returns true once the entry is forwarded, whatever the logger does with it.
     */
    override fun a(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().verbose(tag, message, throwable, args)
        return true
    }

    override fun b(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().debug(tag, message, throwable, args)
        return true
    }

    override fun c(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().info(tag, message, throwable, args)
        return true
    }

    override fun d(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().warn(tag, message, throwable, args)
        return true
    }

    override fun e(tag: String, message: String, throwable: Throwable?, vararg args: Any?): Boolean {
        getLogger().error(tag, message, throwable, args)
        return true
    }
}
