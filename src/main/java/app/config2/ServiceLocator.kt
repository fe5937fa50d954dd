package app.config2

interface ServiceLocator {

    fun getInfo(): Pair<String, Int>

    /**
     * 设置检测等级
     */
    fun setLevel(level: Int)

    fun <T> getService(clazz: Class<T>): T?

    /**
     * 检测是否生效
     */
    fun isEnabled(): Boolean

    companion object {
        /**
         * No-op fallback: always disabled, reports an empty name with -1, ignores setLevel and
         * resolves no service.
         */
        val default: ServiceLocator = object : ServiceLocator {
            override fun getInfo(): Pair<String, Int> = "" to -1

            override fun setLevel(level: Int) {
            }

            override fun isEnabled(): Boolean = false

            override fun <T> getService(clazz: Class<T>): T? = null
        }

        fun noop(): ServiceLocator = default
    }

}
