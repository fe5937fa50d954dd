/*
 * Keeps a process-wide set of config ids whose download is running, so a caller can skip a config
 * already in flight; the one instance is reached through getInstance.
 */
package app.config.task

import java.util.concurrent.ConcurrentHashMap

/** The configs whose download is under way, process-wide. */
class ConfigUpdateChecker private constructor() {
    /**
     * A concurrent key set, so add, remove and contains need no outside lock; adding a present id
     * or removing an absent one does nothing.
     */
    private val updating = ConcurrentHashMap.newKeySet<String>()

    fun isUpdating(configId: String): Boolean = updating.contains(configId)

    fun setUpdating(configId: String, isUpdating: Boolean) {
        if (isUpdating) updating.add(configId) else updating.remove(configId)
    }

    companion object {
        private val INSTANCE = ConfigUpdateChecker()

        fun getInstance(): ConfigUpdateChecker = INSTANCE
    }
}
