package app.config2

interface ServiceLocator {

    fun getConfigKey(): Pair<String, Int>

    /**
     * Passes a notified product version on to the client.
     */
    fun notifyUpdate(version: Int)

    fun <T> getService(clazz: Class<T>): T?

    /**
     * Asks the client for an update check; true when a request was made.
     */
    fun refreshAll(): Boolean

    companion object {
        /**
         * No-op fallback: always disabled, reports an empty name with -1, ignores notifyUpdate and
         * resolves no service.
         */
        val default: ServiceLocator = object : ServiceLocator {
            override fun getConfigKey(): Pair<String, Int> = "" to -1

            override fun notifyUpdate(version: Int) {
            }

            override fun refreshAll(): Boolean = false

            override fun <T> getService(clazz: Class<T>): T? = null
        }

        fun noop(): ServiceLocator = default
    }

}
