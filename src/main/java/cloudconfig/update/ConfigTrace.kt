package cloudconfig.update

import app.locale.ConfigPaths
import datasource.ConfigSettings

/**
 * State record of one config: type, version, file path, state (1 cached, 10 checking,
 * 20 new version, 40 loading, 101 updated, -8 deleted, 200 failed) and the last loading step.
 * Setting the state calls the state-change listener.
 */
class ConfigTrace(
    private val dir: ConfigSettings,
    private val configId: String,
    @Volatile private var type: Int = 0,
    @Volatile private var version: Int = 0,
    @Volatile private var isHardCode: Boolean = false,
    @Volatile private var isPreLoad: Boolean = false
) {
    @Volatile
    private var path = ""

    @Volatile
    private var state = 0

    @Volatile
    private var step = 0

    @Volatile
    private var stateChangeListener: (() -> Unit)? = null

    /** The current path; [join] gives the path of the same config at another version. */
    inner class PathRef(private val value: String) {
        fun join(configId: String, version: Int, type: Int): String =
            ConfigPaths.filePath(dir, configId, version, type)

        override fun toString(): String = value
    }

    fun getConfigId(): String = configId

    fun setStatus(type: Int) {
        this.type = type
    }

    fun setConfigType(type: Int) = setStatus(type)

    fun getConfigType(): Int = type

    fun setVersion(version: Int) {
        this.version = version
    }

    fun getConfigVersion(): Int = version

    fun setPath(path: String) {
        this.path = path
    }

    fun getPath(): PathRef = PathRef(path)

    /** The path set last, or else the stored file of the current version. */
    fun getConfigPath(): String =
        if (path.isEmpty() && version > 0 && type > 0) ConfigPaths.filePath(dir, configId, version, type) else path

    fun setState(state: Int) {
        this.state = state
        stateChangeListener?.invoke()
    }

    fun getState(): Int = state

    fun setStep(step: Int) {
        this.step = step
    }

    fun getStep(): Int = step

    fun setPreLoad(preLoad: Boolean) {
        isPreLoad = preLoad
    }

    fun isPreLoad(): Boolean = isPreLoad

    fun setHardCode(hardCode: Boolean) {
        isHardCode = hardCode
    }

    fun isHardCode(): Boolean = isHardCode

    /** True when there is no local data and no load under way. */
    fun needsRefresh(): Boolean = version <= 0 && state !in LOADING

    fun setStateChangeListener(listener: () -> Unit) {
        stateChangeListener = listener
    }

    override fun toString(): String =
        "ConfigTrace(configId=$configId, type=$type, version=$version, state=$state, step=$step, path=${getConfigPath()})"

    private companion object {
        val LOADING = setOf(10, 20, 40)
    }
}
