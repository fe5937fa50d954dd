package app.config.task

import app.locale.ConfigPaths
import cloudconfig.update.ConfigData
import datasource.ConfigSettings

/** A read config package: its config, payload, and whether it verified and is newer. */
class ConfigPackage(
    private val dir: ConfigSettings,
    private val configData: ConfigData?,
    val content: ByteArray,
    private val valid: Boolean,
    private val reason: String
) {
    fun isValid(): Boolean = valid

    fun isSuccess(): Boolean = valid

    fun configData(): ConfigData? = configData

    /** Where the config is stored once copied. */
    fun targetDir(): String = configData?.let {
        ConfigPaths.filePath(dir, it.configId(), it.version(), it.configType())
    } ?: ""

    override fun toString(): String = "ConfigPackage($configData, ${content.size} bytes, valid=$valid $reason)"
}
