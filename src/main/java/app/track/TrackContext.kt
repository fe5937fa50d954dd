/*
 * Per-module tracking state, looked up by module id through ModuleRegistry, or through
 * ModuleHolder for the current module. It caches a ModuleConfig that fetchModuleConfig loads from
 * storage on first use and updateModuleConfig replaces or fills. An event counter and a timestamp
 * let addCountAndCheck decide when an upload is due. Rule services and a health checker for the
 * same module id are built lazily.
 */
package app.track

import common.CommonUtil
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import health.HealthChecker
import stat.StatisticsReporter
import manager.TrackDbManager as TrackStorageManager
import app.config2.EventBlackRuleService
import app.config2.EventRuleService
import app.config2.VisualWhiteEventRuleService
import track.core.ModuleRegistry
import track.core.TrackConfig
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

/**
 * 模块的上下文对象，存有模块配置信息、异常信息等
 */
class TrackContext(val moduleId: Long) {
    companion object {
        @JvmStatic
        fun getInstance(moduleId: Long): TrackContext {
            return ModuleRegistry.instance.getModule(moduleId)
        }

        @JvmStatic
        fun instance(): TrackContext? = getCurrentInstance()

        /**
         * 获取当前的TrackContext
         */
        fun getCurrentInstance(): TrackContext? {
            // A current id of 0 means no module is set and yields null without asking the
            // registry.
            return ModuleHolder.currentModuleId.takeIf { it != 0L }?.let {
                getInstance(
                    it
                )
            }
        }
    }

    /** 各个模块的配置信息 */
    private var moduleConfig: ModuleConfig? = null


    private val eventCount = AtomicInteger()
    private val lastResetTime = AtomicLong(System.currentTimeMillis())


    /**
     * 构造一个模块级的异常统计收集器
     */
    private val exceptionCollector =
        TrackExceptionCollector.create(TrackConfig.application, moduleId)


    /**
     * Each service here is built on first access and then reused.
     */
    internal val eventRuleService by lazy {
        EventRuleService(moduleId)
    }
    internal val blackEventRuleService by lazy {
        EventBlackRuleService(moduleId)
    }
    internal val visualWhiteEventRuleService by lazy {
        VisualWhiteEventRuleService(moduleId)
    }
    internal val healthChecker by lazy {
        HealthChecker(moduleId)
    }

    fun fetchModuleConfig(callback: (ModuleConfig?) -> Unit) {
        // A cached config is delivered at once on the calling thread, skipping storage.
        moduleConfig?.apply {
            callback.invoke(this)
            return
        }
        // The loaded config is passed with isNeedSave false, so it only fills an empty cache. The
        // callback then gets the cached value, which may be a config set meanwhile, or null if
        // storage had none.
        TrackStorageManager.getInstance().getModuleConfigStorage().queryModuleConfig(moduleId) { moduleConfig: ModuleConfig? ->
            moduleConfig?.let { updateModuleConfig(it, false) }
            callback.invoke(this@TrackContext.moduleConfig)
        }
    }

    /**
     * 自增事件总量 触发埋点数据上报的逻辑
     */
    fun addCountAndCheck(count: Int): Boolean {
        val addAndGet = eventCount.addAndGet(count)
        val now = System.currentTimeMillis()
        // Either rule triggers; e.g. with uploadIntervalCount 100, adding 60 then 50 gives 110, so
        // the second call returns true.
        val totalEventCountReached = addAndGet >= SDKConfigService.instance.uploadIntervalCount
        val totalEventTimeReached =
            abs(now - lastResetTime.get()) > SDKConfigService.instance.uploadIntervalTime
        return if (totalEventCountReached || totalEventTimeReached) {
            CommonUtil.logDebug(
                "moduleId=[$moduleId], " +
                        "满条数规则=[$totalEventCountReached], " +
                        "满时间规则=[$totalEventTimeReached]",
                "TrackCount"
            )
            // Resetting both counter and timestamp starts a new window, so later calls count from
            // zero.
            this.resetCount()
            true
        } else {
            false
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        // Identity is the module id alone, matching hashCode.
        return moduleId == (other as TrackContext).moduleId
    }

    override fun hashCode(): Int = moduleId.hashCode()

    private fun resetCount() {
        eventCount.set(0)
        lastResetTime.set(System.currentTimeMillis())
    }


    fun submitProcess(process: TrackProcess) {
        exceptionCollector.submit(process)
    }

    fun reportStatistics() {
        StatisticsReporter.reportModules(listOf(moduleId))
    }

    /**
     * 更新模块配置信息，isNeedSave为true时同时保存
     */
    @Synchronized
    fun updateModuleConfig(moduleConfig: ModuleConfig, isNeedSave: Boolean) {
        // With saving, the new config always replaces the cache and is persisted. Without it, the
        // config only fills an empty cache, so one loaded from storage never overwrites a config
        // already held.
        if (isNeedSave) {
            this.moduleConfig = moduleConfig
            TrackStorageManager
                .getInstance()
                .getModuleConfigStorage()
                .saveModuleConfig(moduleConfig, null)
        } else if (this.moduleConfig == null) {
            this.moduleConfig = moduleConfig
        }
    }
}
