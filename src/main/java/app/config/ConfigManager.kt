/*
 * Manages one product's cloud configurations. It copies packaged local config files into the
 * private config directory, lists what is stored there, and asks a lazily built updater to fetch
 * newer versions for config ids the state dispatcher still tracks. The dispatcher, configLoader,
 * is shared with the updater and with every network task, so load results and failures for an id
 * flow back through it. A successful load reaches onSuccess, which clears the updater's pending
 * entry. refreshConfigs sets the startup order: register default ids, copy local files, report the
 * cached ones, then give the stored list to a callback.
 */
package app.config

import android.content.Context
import app.locale.ConfigResultListener
import api.AreaHost
import app.locale.LocalConfigFile
import device.MatchConditions
import retry.RetryPolicy
import app.config.task.ConfigUnzipTask
import app.config.task.ConfigUpdateChecker
import app.config.task.DatabaseCopyTask
import app.config.task.FileDirCopyTask
import app.config.task.ZipFileCopyTask
import app.config.request.ConfigTask
import network.HttpClient
import cloudconfig.ConfigStateDispatcher
import cloudconfig.update.ConfigData
import cloudconfig.update.ConfigItem
import cloudconfig.update.ConfigTrace
import cloudconfig2.CloudConfig
import com.heytap.env.TestEnv
import datasource.ConfigSettings
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The constructor is private, so instances come only from create. The class also serves as the
 * result listener and update delegate that the dispatcher and updater call back into.
 */
internal class ConfigManager private constructor(
    private val controller: CloudConfig, private val productId: String,
    private val productCode: Int,
    private val dirConfig: ConfigSettings,
    private val matchConditions: MatchConditions
) : ConfigResultListener<ConfigData>, UpdateDelegate {

    init {
        // Kotlin runs init blocks and property initializers in declaration order, so the directory
        // is prepared before configLoader below is constructed with it.
        dirConfig.prepare()
    }

    val configLoader = ConfigStateDispatcher(this, dirConfig, controller.getLogger())

    /**
     * Built on first access, such as from checkUpdateAsync or onSuccess. If HttpClient, AreaHost
     * or RetryPolicy is not registered on the controller, the !! throws at that first access, not
     * when the manager is created.
     */
    val updater by lazy {
        val httpClient = controller.getRegisteredService(HttpClient::class.java)!!
        val logger = controller.getLogger()
        val areaHost = controller.getRegisteredService(AreaHost::class.java)!!
        val retryPolicy = controller.getRegisteredService(RetryPolicy::class.java)!!
        val checkUpdateRequest = UpdateChecker(
            httpClient,
            controller.getLogger(),
            productId,
            matchConditions
        )
        // Read once, so the debug flag in effect when the updater is first built decides which key
        // it keeps.
        val signatureKey: String = signatureKey()
        ConfigUpdater(
            dirConfig,
            logger,
            configLoader, httpClient, areaHost, retryPolicy,
            checkUpdateRequest,
            signatureKey, this
        )
    }

    companion object {
        fun create(
            controller: CloudConfig, productId: String,productCode: Int,
             dirConfig: ConfigSettings,
            matchConditions: MatchConditions
        ): ConfigManager {
            return ConfigManager(controller, productId,productCode, dirConfig,matchConditions)
        }
    }

    /**
     * 网络请求配置数据
     */
    override fun createTask(configItem: ConfigItem): ConfigTask {
        // The item's config_code, type and version must all be non-null, or the !! throws before
        // the task is created. Log lines from the task go out under the tag "TASK".
        return ConfigTask.create(
            productCode,
            productId,
            configItem.config_code!!,
            configItem.type!!,
            configItem.version!!,
            matchConditions.conditionParams(),
            matchConditions.customParams(),
            controller,
            configLoader
        ) {
            logMessage(it, "TASK")
        }
    }

    override fun logError(msg: String, throwable: Throwable) {
        controller.reportException(msg, throwable)
    }



    override fun logEvent(context: Context, categoryId: String, eventId: String, properties: Map<String, String>) {
        controller.trackEvent(context, categoryId, eventId, properties)
    }

    /**
     * Synchronized on this instance, so two concurrent calls do not interleave their failure
     * reports.
     */
    @Synchronized
    fun failPendingRequests() {
        // Each config id the dispatcher still tracks is failed with code -4, so waiting loads are
        // released with an error instead of staying pending.
        configLoader.getConfigIds().forEach {
            configLoader.onFailure(
                0,
                it,
                -4,
                IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
            )
        }
    }

    /**
     * 任务更新 记录历史数据
     */
    fun reportUpdate(
        configId: String,
        configType: Int,
        version: Int
    ) {
        // Passes the checked type, id and version to the controller, which records them.
        controller.onConfigChecked(configType, configId, version)
    }

    /**
     * 检查更新
     */
    fun checkAndUpdate(context: Context, keyList: List<String>): Boolean {
        // Only keys that are still pending are checked, and an empty list stands for all of them;
        // if none remain, no task starts and false is returned.
        val finalList = if (keyList.isEmpty()) configLoader.getConfigIds() else keyList.intersect(configLoader.getConfigIds())
        if (finalList.isEmpty()) {
            return false
        }
        // Returns the updater's own result for the filtered id list.
        return updater.checkUpdateAsync(context, finalList.toList())
    }

    /**
     * 拷贝本地配置到私有目录
     */
    fun copyAssetConfigs(context: Context, list: List<LocalConfigFile>): List<ConfigData> {
        // Filled per file and returned, so the caller receives only the configs that unpacked
        // validly.
        val newConfigList = CopyOnWriteArrayList<ConfigData>()
        list.forEach {
            try {
                // If readContent returns null, the !! throws, and the catch below logs it and
                // moves on to the next file.
                val unzippedConfig = ConfigUnzipTask(
                    dirConfig, it.readContent()!!.inputStream(),
                    signatureKey(), ::traceConfig
                ).unzip()
                // Invalid unpacked results are logged and left out of the returned list.
                if (unzippedConfig.isValid()) {
                    // 1: database, 2: file, 3: zip file
                    when (unzippedConfig.configData()!!.configType()) {
                        1 -> {
                            logMessage(
                                "Local unzip ConfigItem[${unzippedConfig.configData()?.configId()}] " +
                                        "and copy to database dir: $unzippedConfig", "Asset"
                            )
                            DatabaseCopyTask(
                                dirConfig,
                                unzippedConfig,
                                null
                            ).copy()
                        }
                        2 -> {
                            logMessage(
                                "Local unzip ConfigItem[${unzippedConfig.configData()?.configId()}] " +
                                        "and copy to file dir: $unzippedConfig", "Asset"
                            )
                            FileDirCopyTask(
                                dirConfig,
                                unzippedConfig,
                                null
                            ).copy()
                        }
                        3 -> {
                            logMessage(
                                "Local unzip ConfigItem[${unzippedConfig.configData()?.configId()}] " +
                                        "and copy to ZipFile dir: $unzippedConfig", "Asset"
                            )
                            ZipFileCopyTask(
                                dirConfig,
                                unzippedConfig,
                                null
                            ).copy()
                        }
                    }
                    newConfigList.add(unzippedConfig.configData()!!)
                } else {
                    logMessage(
                        "Local ConfigItem[${unzippedConfig.configData()?.configId()}] ," +
                                "$unzippedConfig taskName:LocalSourceCloudTask checkFileFailed",
                        "Asset"
                    )
                }
            } catch (e: Exception) {
                // A failure on one file is logged and reported, and the loop continues with the
                // rest of the list.
                logMessage("copy default assetConfigs failed: $e", "Asset")
                controller.reportException(e.message ?: "copy default assetConfigs failed: ", e)
            }
        }
        return newConfigList
    }

    /**
     * Load failures are only logged here. The updater's pending entries are cleared only on
     * success.
     */
    override fun onFailure(t: Throwable) {
        logMessage("on config Data loaded failure: $t")
    }

    /**
     * Registers these config ids with the dispatcher without copying or fetching anything.
     */
    fun buildConfigs(configList: List<String>) {
        configLoader.onResourceBuild(configList)
    }

    override fun onSuccess(result: ConfigData) {
        // Uses the loaded config's own id, type and version to drop its pending entry in the
        // updater.
        updater.removePendingCode(result.configId(), result.configType(), result.version())
    }

    fun checkConfigUpdate(context: Context, configId: String, networkAvailable: Boolean) {
        // Acts only when no local version is stored (a version of 0 or less) and no update for
        // this id is running. For example, localVersion 3 makes the call do nothing.
        if (dirConfig.localVersion(configId) <= 0 &&
            !ConfigUpdateChecker.getInstance().isUpdating(configId)
        ) {
            if (!networkAvailable) {
                // Without a network the pending load fails at once with code -4.
                configLoader.onFailure(
                    0,
                    configId,
                    -4,
                    IllegalStateException("request configs failed [timeInterval or network Useless] when checking update..")
                )
            } else {
                // Starts a check for this single id.
                updater.checkUpdateAsync(context, listOf(configId))
            }
        }
    }

    fun refreshConfigs(
        context: Context,
        localConfigs: List<LocalConfigFile>,
        defaultConfigs: List<String>,
        callback: (List<ConfigData>, () -> Unit) -> Unit
    ) {
        // real time trigger subscribe list by configs
        configLoader.onResourceBuild(defaultConfigs)
        // copy asset dirConfig to private dir
        val assetConfigList = this.copyAssetConfigs(context, localConfigs)
        // rebuild trigger by localSourceCloudTask
        configLoader.onResourceCached(assetConfigList)
        // Read after the copy, so configs just copied from local files appear in the list.
        val newConfigList = getLocalConfigs()
        // The callback gets the list and a continuation. The dispatcher sees the hard-coded load
        // only when the callback invokes that continuation.
        callback(newConfigList) {
            /**
             * 异步的进行更新操作
             */
            configLoader.onHardCodeLoaded(newConfigList)
        }
    }

    private fun logMessage(log: Any, tag: String = "DataSource") {
        controller.getLogger().log(tag, log.toString())
    }

    /**
     * Debug builds take the key from TestEnv, and other builds use the fixed constant.
     * ConfigUnzipTask and the updater both use it.
     */
    fun signatureKey(): String =
        if (controller.isDebug()) TestEnv.cloudConfigSignatureKey() else "3059301306072a8648ce3d020106082a8648ce3d0301070342000458cb8f2f16eb356643b9bc7b7251091dc62d40bebe6daedc0572f93faaeeaa30d0972756dae4e181a450e195e3c41aecdafdcb9bfef9739427edeb5eec8d39da"
    
    /**
     * Passed as a function reference to ConfigUnzipTask, and returns the dispatcher's existing
     * trace for the id or a new one.
     */
    fun traceConfig(configId: String): ConfigTrace {
        return configLoader.getOrCreateTrace(configId)
    }
    /**
     * 从固定的地方获取已经解密内容 Data存着文件的路径
     */
    fun getLocalConfigs(): List<ConfigData> {
        logMessage("start checkout local configFiles and do merge when duplicated.")
        // If listing the directory throws, the error is logged under the tag "Request" and
        // reported, and an empty list is returned. Callers then see no configs instead of an
        // exception.
        val configDataList: List<ConfigData> = try {
            dirConfig.listConfigs()
        } catch (t: Exception) {
            logMessage("checkUpdateRequest failed, reason is $t", "Request")
            controller.reportException(t.message?:"", t)
            CopyOnWriteArrayList<ConfigData>()
        }
        logMessage("refresh local configs and newConfigList is $configDataList")
        return configDataList
    }
}
