/*
 * Decides whether one module may upload, based on a cached health level and a remote trouble
 * config. Upload requests and state updates are wrapped as tasks on one TaskQueue, and each task
 * calls finish() once its decision or update is complete. At construction, a persisted state less
 * than two minutes old is restored from storage. For levels other than HEALTH, the trouble config
 * gives a retry window, an expiry and per-5-minute quotas. Granted uploads are checked against
 * those quotas using the shared counters, which are cleared whenever an update replaces the state.
 */
package health

import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import evaluation.HealthEvaluator
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs
import org.json.JSONObject
import app.task.TaskQueue
import database.DbStoreManager as StorageManager
import tracker.DelayedTask
import tracker.SafeJsonObject
import common.CommonUtil

/**
 * 检查当前Module状态是否允许上传
 */
class HealthChecker(private val moduleId: Long) {
    /**
     * Null means no usable state yet; the next UploadTask then evaluates one and persists it.
     */
    private var healthState: HealthState? = null
    private val limiter: TaskQueue = TaskQueue()

    /**
     * 这个统计存在误差 ,这个统计存在误差
     */
    private val uploadCount: AtomicLong = AtomicLong()
    /**
     * Granted records and granted requests since the state was last replaced; UpdateCallback sets
     * both back to zero.
     */
    private val requestCount: AtomicLong = AtomicLong()

    /**
     * 申请上传资源,需要传入上报的uploadCount 和 上报的资源名称
     */
    fun applyForUpload(countEachUpload: Int, uploadHost: String, callback: (Boolean) -> Unit) {
        // An empty host bypasses the queue and is granted synchronously on the caller's thread.
        if (uploadHost.isEmpty()) {
            CommonUtil.getLogger().info(TAG, "applyForUpload, uploadHost is empty, return true")
            callback.invoke(true)
        } else {
            limiter.enqueue(UploadTask(uploadHost, callback, countEachUpload))
        }
    }


    fun checkLimit(countEachUpload: Int, uploadHost: String, callback: (Boolean) -> Unit) =
        applyForUpload(countEachUpload, uploadHost, callback)

    /**
     * Goes through the same queue, so it takes effect only after previously enqueued upload
     * checks.
     */
    fun updateState(healthState: HealthState) {
        limiter.enqueue(UpdateTask(healthState))
    }


    /**
     * 获取本地的健康状态
     */
    init {
        // Kotlin runs property initializers and init blocks in declaration order, so this runs
        // after healthState's null initializer and the recovered value is kept.
        recoverState()
    }

    /**
     *
     * 恢复健康状态
     *
     */
    private fun recoverState() {
        // The key is the prefix plus the module id, e.g. module 12 reads "health_check_cache_12".
        val cacheString = StorageManager.getStorage().getString(HEALTH_CHECK_CACHE + moduleId, null)
        if (cacheString != null) {
            try {
                val jsonObject = SafeJsonObject.parse(cacheString)
                val checkTime = jsonObject.getLong(LAST_CHECK_TIME)
                //小于2min内进行恢复
                if (abs(System.currentTimeMillis() - checkTime) < 60 * 2 * 1000) {
                    // Kept only if saved under 120000 ms ago in either direction: saved 90 s ago
                    // restores, saved 150 s ago leaves the state null so the next upload
                    // re-evaluates.
                    healthState = HealthState(HealthLevel.fromValue(jsonObject.getInt(HEALTH_LEVEL)), checkTime)
                    CommonUtil.getLogger().debug(TAG, "recoverHealthState, healthState=[$healthState]")
                }
            } catch (e: Exception) {
                // A parse failure or a missing key leaves healthState null, which triggers a fresh
                // evaluation later.
                CommonUtil.getLogger().error(TAG, "setGlobalConfig error=[${CommonUtil.getStackTrace(e)}]")
            }
        }

    }


    data class HealthState(var healthLevel: HealthLevel, var lastCheckTime: Long)

    /**
     * Handles one upload request inside the queue and reports the decision through callback.
     */
    private inner class UploadTask(
            private val uploadHost: String,
            private val callback: (Boolean) -> Unit,
            private val count: Int) :
            TaskQueue.Task() {
        override fun run() {
            if (healthState == null) {
                // Evaluation happens once, and the result is written to storage so a restart
                // within two minutes can reuse it.
                healthState = HealthEvaluator.evaluate(moduleId, uploadHost)
                CommonUtil.getLogger().debug(TAG, "applyForUpload: result=[$healthState]")
                StorageManager.getStorage().putString(HEALTH_CHECK_CACHE + moduleId, JSONObject().also {
                    it.put(HEALTH_LEVEL, healthState!!.healthLevel.value())
                    it.put(LAST_CHECK_TIME, healthState!!.lastCheckTime)
                }.toString())
            }
            healthState!!.let {
                if (it.healthLevel != HealthLevel.HEALTH) {
                    // A degraded level defers the decision to the config query, and UploadCallback
                    // calls finish().
                    SDKConfigService.instance.queryTroubleConfig(it.healthLevel, UploadCallback(it))
                } else {
                    //默认是允许上传
                    callback.invoke(true)
                    finish()
                }
            }

        }

        private inner class UploadCallback(val healthState: HealthState) :
                DelayedTask<SDKConfigService.TroubleConfig>() {

            override fun onExecute(result: SDKConfigService.TroubleConfig?) {
                // Without a config, the upload is permitted.
                if (result == null) {
                    callback.invoke(true)
                    finish()
                    return
                }

                //健康检测的时长: 满足最基本的上传需求
                val timeInterval = abs(System.currentTimeMillis() - healthState.lastCheckTime)
                // Measured from lastCheckTime, the upload is allowed past expireTime plus
                // retryTimeInterval, denied inside retryTimeInterval, and otherwise limited by
                // quota.
                val allowUpload: Boolean
                //如果超过了有效期: 则允许上传
                if (timeInterval >= result.expireTime + result.retryTimeInterval) {
                    // Granted immediately; the switch to HEALTH is queued, so the counters reset
                    // only when that UpdateTask runs.
                    updateState(HealthState(HealthLevel.HEALTH, System.currentTimeMillis()))
                    allowUpload = true
                } else if (timeInterval < result.retryTimeInterval) {
                    CommonUtil.printLog("Don't allow upload, moduleId=[$moduleId], troubleConfig=[$result], in retryTimeInterval", TAG)
                    allowUpload = false
                } else {
                    // The quota grows with every started 5-minute window after the retry interval:
                    // retry 60000 ms and elapsed 420000 ms give 360000/300000 = 1.2, rounded up to
                    // 2 windows.
                    val ceil = Math.ceil((timeInterval - result.retryTimeInterval).toDouble() / (5 * 60 * 1000L))
                            .toInt()
                    val expectedUploadCount = ceil.toLong() * result.allowUploadCountEach5Minute
                    val expectedRequestCount = ceil.toLong() * result.allowRequestCountEach5Minute
                    // Both totals are cumulative since the last state change, and they increase
                    // only when granted: count 50 with 120 already used fits a quota of 200.
                    if (count + uploadCount.get() <= expectedUploadCount &&
                            (requestCount.get() + 1) <= expectedRequestCount) {
                        uploadCount.addAndGet(count.toLong())
                        requestCount.addAndGet(1)
                        allowUpload = true
                    } else {
                        allowUpload = false
                        CommonUtil.printLog("Don't allow upload, moduleId=[$moduleId], uploadCount=[$count]," +
                                " troubleConfig=[$result]," +
                                " auc=[$expectedUploadCount], arc=[$expectedRequestCount], now=[$uploadCount, $requestCount], ceil=[$ceil]", TAG)
                    }

                }
                callback.invoke(allowUpload)
                finish()
            }
        }
    }

    /**
     * Applies a newly reported state through the queue.
     */
    private inner class UpdateTask(private val healthState: HealthState) : TaskQueue.Task() {
        override fun run() {
            // With no current state, the new one is adopted directly without querying config.
            this@HealthChecker.healthState?.let {
                // Queries the config for the current level and records whether the new level
                // differs from it.
                SDKConfigService.instance.queryTroubleConfig(it.healthLevel, UpdateCallback(it.healthLevel != healthState.healthLevel, it)
                )
            } ?: let {
                this@HealthChecker.healthState = healthState
                finish()
            }

        }

        private inner class UpdateCallback(val isNotSameType: Boolean, val healthState: HealthState) :
                DelayedTask<SDKConfigService.TroubleConfig>() {
            override fun onExecute(result: SDKConfigService.TroubleConfig?) {
                result?.let {
                    val isOverdue = (isNotSameType && abs(System.currentTimeMillis() - healthState.lastCheckTime) > it.retryTimeInterval + it.expireTime)
                    CommonUtil.getLogger().debug(TAG, "moduleId=$moduleId, isNotSameType=[$isNotSameType], isOverdue=[$isOverdue]")
                    // A level change replaces the state and restarts the quotas, while a
                    // same-level update leaves the state and counters untouched.
                    if (isNotSameType || isOverdue) {
                        CommonUtil.printLog("moduleId=$moduleId, updateHealthState", TAG)
                        this@HealthChecker.healthState = this@UpdateTask.healthState
                        uploadCount.set(0)
                        requestCount.set(0)
                    }
                }
                // Runs whether or not a config arrived, so the task always completes.
                finish()
            }

        }


    }

    companion object {
        private const val TAG = "HealthChecker"
        /**
         * The module id is appended to form the per-module storage key.
         */
        private const val HEALTH_CHECK_CACHE = "health_check_cache_"
        private const val HEALTH_LEVEL = "health_level"
        private const val LAST_CHECK_TIME = "lastCheckTime"
    }
}
