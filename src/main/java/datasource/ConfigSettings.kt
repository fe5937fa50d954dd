package datasource

import android.content.Context
import app.locale.ConfigPaths
import cloudconfig.update.ConfigData
import com.heytap.nearx.cloudconfig.Env
import log.Logger
import java.io.File

/**
 * Private store of one product: a directory per config type (1 database, 2 file, 3 plugin), the
 * configs' versions, the product version and the retry state. Directories are kept apart per
 * env and product.
 */
class ConfigSettings(
    context: Context,
    env: Env,
    private val productId: String,
    productSecret: String,
    private val conditions: String,
    private val logger: Logger,
    listenNetwork: Boolean
) {
    private val root = File(context.filesDir, "cloudconfig/${env.name.lowercase()}/$productId")
    private val prefs = context.getSharedPreferences(
        "cloudconfig_${env.name.lowercase()}_$productId", Context.MODE_PRIVATE
    )
    private val versions = java.util.concurrent.ConcurrentHashMap<String, Int>()

    @Volatile
    private var productVersion = prefs.getInt(KEY_PRODUCT_VERSION, 0)

    @Volatile
    private var retryState = prefs.getInt(KEY_RETRY_STATE, -1)

    fun typeDir(type: Int): File = File(root, DIRS.getOrElse(type) { "other" })

    /**
     * Makes the directories. When the device conditions differ from the last run, the product
     * version is reset so the next check asks for every config again.
     */
    fun prepare() {
        DIRS.values.forEach { File(root, it).mkdirs() }
        if (prefs.getString(KEY_CONDITIONS, null) != conditions) {
            productVersion = 0
            prefs.edit().putString(KEY_CONDITIONS, conditions).putInt(KEY_PRODUCT_VERSION, 0).apply()
        }
        listConfigs().forEach { versions[it.configId()] = it.version() }
        logger.d(TAG, "prepared $root, product version $productVersion")
    }

    fun getProductVersion(): Int = productVersion

    fun setProductMaxVersion(version: Int) {
        productVersion = version
    }

    /** The product version the next update check is made for. */
    fun getRequestVersion(): Int = productVersion

    fun updateVersion(configId: String, version: Int) {
        versions[configId] = version
    }

    fun localVersion(configId: String): Int = versions[configId] ?: 0

    fun setRetryState(state: Int) {
        retryState = state
    }

    fun getRetryState(): Int = retryState

    /** True when the state saved by the last check already asked for a retry. */
    fun hasPendingRetry(): Boolean = prefs.getInt(KEY_RETRY_STATE, -1) == 1

    fun save() {
        prefs.edit().putInt(KEY_PRODUCT_VERSION, productVersion).putInt(KEY_RETRY_STATE, retryState).apply()
    }

    fun deleteConfig(configCode: String, type: Int, file: File) {
        file.deleteRecursively()
        versions.remove(configCode)
        logger.d(TAG, "deleted config $configCode of type $type: $file")
    }

    /** The stored configs, the newest version of each. */
    fun listConfigs(): List<ConfigData> {
        val newest = LinkedHashMap<String, ConfigData>()
        for ((type, name) in DIRS) {
            File(root, name).listFiles()?.forEach { file ->
                val code = file.name.substringBeforeLast(ConfigPaths.SEPARATOR, "")
                val version = file.name.substringAfterLast(ConfigPaths.SEPARATOR).toIntOrNull()
                if (code.isNotEmpty() && version != null && version > (newest[code]?.version() ?: 0)) {
                    newest[code] = ConfigData(code, type, version)
                }
            }
        }
        return newest.values.toList()
    }

    companion object {
        private const val TAG = "ConfigSettings"
        private const val KEY_PRODUCT_VERSION = "product_version"
        private const val KEY_RETRY_STATE = "retry_state"
        private const val KEY_CONDITIONS = "conditions"
        private val DIRS = mapOf(1 to "database", 2 to "file", 3 to "plugin")
    }
}
