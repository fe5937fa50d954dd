/*
 * Holds one stored config as a fixed id, type and version. Equality and the hash use all three, so
 * records with the same id but another version are not equal.
 */
package cloudconfig.update

/** One stored config: its id, type (1 database, 2 file, 3 plugin) and version. */
class ConfigData(private val configId: String, private val type: Int, private val version: Int) {

    val name: String get() = configId

    fun configId(): String = configId

    fun getConfigId(): String = configId

    fun configType(): Int = type

    fun getStatus(): Int = type

    fun version(): Int = version

    fun getVersion(): Int = version

    override fun equals(other: Any?): Boolean =
        other is ConfigData && other.configId == configId && other.type == type && other.version == version

    override fun hashCode(): Int = (configId.hashCode() * 31 + type) * 31 + version

    override fun toString(): String = "ConfigData(configId=$configId, type=$type, version=$version)"
}
