package api

/**
 * Maps a config service interface to its config code and version (null: any version).
 */
interface ServiceSettings {

    fun getConfigKey(service: Class<*>): Pair<String, Int?>

    companion object {
        private val DEFAULT = object : ServiceSettings {
            override fun getConfigKey(service: Class<*>): Pair<String, Int?> =
                service.simpleName to null
        }

        fun defaultSettings(): ServiceSettings = DEFAULT
    }
}
