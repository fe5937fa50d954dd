/*
 * Holds the tracking SDK's cloud-controlled settings. It registers with the base control service,
 * requests global config entries, merges them into a key/value map and converts that map into an
 * SDKConfig. The constructor subscribes for repeated results, and each differing result replaces
 * the stored config and re-parses the per-level trouble limits and the upload host. The query
 * methods answer from this cached state and make a one-shot request only when nothing is cached.
 * Getters fall back to fixed defaults when no config is held or a value is not positive.
 */
package com.heytap.nearx.track.internal.cloudctrl

import android.util.SparseArray
import androidx.annotation.Keep
import app.mellatia.api.GlobalConfigApi
import app.config2.BaseControlService
import com.heytap.nearx.track.RegionCode
import com.heytap.nearx.track.internal.cloudctrl.dao.GlobalConfig
import com.heytap.nearx.track.internal.cloudctrl.dao.SDKConfig
import health.HealthLevel
import org.json.JSONException
import observable.Scheduler
import tracker.DelayedTask
import tracker.SafeJsonObject
import track.core.TrackConfig
import common.logger
import common.throwableToString
import app.device.DeviceInfo
import trackutil.MapUtil
import app.device.TrackParseUtil
import java.util.concurrent.ConcurrentHashMap

class SDKConfigService private constructor() : BaseControlService("50351", -1L) {
    companion object {
        private const val TAG = "SDKConfigService"

        /**
         * Created lazily on first access, which runs the private constructor's registration and
         * first subscription.
         */
        val instance: SDKConfigService by lazy { SDKConfigService() }
    }

    /**
     * Defaults for any health level without a valid cloud entry: a 300000 ms retry interval, 5
     * requests and 100 uploads per five minutes, and a 1200000 ms (20 min) expiry.
     */
    @Keep
    data class TroubleConfig(
        var retryTimeInterval: Long = 1000 * 60 * 5L,
        var allowRequestCountEach5Minute: Long = 5L,
        var allowUploadCountEach5Minute: Long = 100L,
        var expireTime: Long = 1000 * 60 * 20L
    )

    private var sdkConfig: SDKConfig? = null
    private var uploadHost: String? = null
    private val defaultTroubleConfig: TroubleConfig = TroubleConfig()
    /**
     * Null until trouble config JSON has been parsed. queryTroubleConfig treats null as not loaded
     * and starts a request.
     */
    private var troubleConfigs: SparseArray<TroubleConfig>? = null
    // 准备config参数
    private val globalConfigs: MutableList<GlobalConfig> = mutableListOf()
    /**
     * Keys accumulate across results: a later result replaces the values for keys it contains, and
     * keys it omits keep their earlier values.
     */
    private val configMap = ConcurrentHashMap<String, String>()

    fun isInvalidJson(token: String): Boolean {
        return token.isEmpty() || "\"\"" == token || "null" == token
    }

    init {
        logger.d(TAG, "init SDKConfigService")
        BaseControlService.register(this)
        // Subscribes for repeated delivery (isSubscribeOnce = false), so this block runs for every
        // result, not only the first.
        requestSDKConfig(false) { result ->
            logger.d(TAG, "init sdkConfig is =[${result}]")
            if (sdkConfig != result) {
                // Assigned before the overrides below. Because sdkConfig and result are the same
                // object, the changed upload count and time show through the getters.
                sdkConfig = result
                val customConfig = TrackConfig.uploadTrigger
                customConfig?.let {
                    // Trigger overrides apply only at or above the floors of 30 events and 180000
                    // ms (3 min). Smaller values are ignored with a warning.
                    if (it.uploadIntervalCount() >= 30) {
                        result.uploadIntervalCount = it.uploadIntervalCount()
                    } else {
                        logger.w(TAG, "默认条数最小值为30条")
                    }
                    if (it.uploadIntervalTime() >= 180000L) {
                        result.uploadIntervalTime = it.uploadIntervalTime()
                    } else {
                        logger.w(TAG, "默认时间最小值为180000ms")
                    }
                }

                parseTroubleConfig(result.troubleMsg)
                parseUploadHost(result.uploadHost)
            }
        }
    }

    /**
     * trouble config
     */
    fun queryTroubleConfig(level: HealthLevel, callback: DelayedTask<TroubleConfig>) {
        checkUpdate()
        troubleConfigs?.let {
            callback.execute(it.get(level.value(), defaultTroubleConfig))
        } ?: requestSDKConfig { result ->
            parseTroubleConfig(result.troubleMsg)
            troubleConfigs?.let {
                callback.execute(
                    it.get(level.value(), defaultTroubleConfig)
                )
            } ?: callback.execute(defaultTroubleConfig)
        }
    }

    /**
     * upload host
     */
    fun fetchUploadHost(callback: DelayedTask<String>) {
        checkUpdate()
        sdkConfig?.let {
            parseUploadHost(it.uploadHost)
            callback.execute(uploadHost)
        } ?: requestSDKConfig { result ->
            sdkConfig = result
            parseUploadHost(result.uploadHost)
            callback.execute(uploadHost)
        }
    }

    /**
     * Parses the per-level trouble config from the cloud control JSON
     */
    private fun parseTroubleConfig(json: String) {
        if (isInvalidJson(json)) {
            return
        }
        val localArray = SparseArray<TroubleConfig>(3)
        try {
            val prettyJson = SafeJsonObject.parse(json)
            // Reads one JSON object per level value 1 to 3, looked up by the level's name, and
            // stores it under that index. An entry with any non-positive field is dropped, so that
            // level falls back to the default.
            for (i in 1..3) {
                val level = HealthLevel.fromValue(i)
                val string = prettyJson.getString(level.healthName())
                string?.let {
                    TrackParseUtil.convertToInstance(it, TroubleConfig::class.java)?.let { config ->
                        if (config.retryTimeInterval > 0 && config.allowRequestCountEach5Minute > 0
                            && config.allowUploadCountEach5Minute > 0
                            && config.expireTime > 0
                        ) {
                            localArray.put(i, config)
                        }
                    }
                }

            }
        } catch (e: JSONException) {
            logger.e(TAG, "parseTroubleConfig error=[${e.throwableToString()}]")
        }
        troubleConfigs = localArray
    }

    /**
     * Parses the upload host from the cloud control JSON, falling back to the current region's entry
     */
    private fun parseUploadHost(json: String) {
        // An invalid token leaves the previous uploadHost untouched.
        if (isInvalidJson(json)) {
            return
        }
        try {
            val prettyJson = SafeJsonObject.parse(json)
            var host = prettyJson.getString(DeviceInfo.uploadHostKey)
            // Falls back to the current region's key. If no region is known, host becomes null,
            // and that null is stored and passed to callers.
            if (host.isNullOrEmpty()) {
                host = RegionCode.current()?.let {
                    prettyJson.getString(it.value)
                }
            }
            logger.d(TAG, "parseUploadHost success = [${host}]")
            uploadHost = host
        } catch (e: JSONException) {
            logger.e(TAG, "parseUploadHost error: ${e.throwableToString()}")
        }
    }

    /**
     * 获取sdkconfig信息
     *
     */
    private fun requestSDKConfig(
        isSubscribeOnce: Boolean = true,
        callback: (SDKConfig) -> Unit
    ) {
        // If no GlobalConfigApi service is available, result is null and neither subscription is
        // made, so the callback is not invoked.
        val result = getCtrlService()?.postGlobalConfigs(globalConfigs)?.scheduleOn(Scheduler.Factory.create())
        logger.d(TAG, "requestSDKConfig start, isSubscribeOnce=[${isSubscribeOnce}]")
        if (isSubscribeOnce) {
            // 单次任务
            result?.subscribeOnce {
                dealSDKConfig(it, isSubscribeOnce, callback)
            }
        } else {
            // 多次任务
            result?.subscribe {
                dealSDKConfig(it, isSubscribeOnce, callback)
            }
        }
    }

    /**
     * 处理回调结果
     */
    private fun dealSDKConfig(
        result: List<GlobalConfig>,
        isSubscribeOnce: Boolean,
        callback: (SDKConfig) -> Unit
    ) {
        logger.d(
            TAG,
            "isSubscribeOnce=[${isSubscribeOnce}], requestSDKConfig result=[${result}]"
        )
        // map替换
        for (globalBean in result) {
            configMap[globalBean.key] = globalBean.value
        }
        // The whole merged map is converted, not just this result, so each callback sees every key
        // received so far.
        val globalBean =
            MapUtil.toInstance(configMap, SDKConfig::class.java)
        logger.d(
            TAG,
            "dealSDKConfig is =[${globalBean}],"
        )
        callback(globalBean)
    }

    val expirationDays: Int
        get() = sdkConfig?.expirationDate?.defaultIfNonPositive(30) ?: 30

    val uploadIntervalCount: Int
        get() = sdkConfig?.uploadIntervalCount?.defaultIfNonPositive(100) ?: 100

    val uploadIntervalTime: Long
        get() = sdkConfig?.uploadIntervalTime?.defaultIfNonPositive(1000 * 60 * 5L)
            ?: (1000 * 60 * 5L)

    val accountIntervalTime: Long
        get() = sdkConfig?.accountIntervalTime?.defaultIfNonPositive(1000 * 60 * 60 * 2L)
            ?: (1000 * 60 * 60 * 2L)

    val cwrTimeout: Long
        get() = sdkConfig?.cwrTimeout?.defaultIfNonPositive(10 * 1000L) ?: (10 * 1000L)

    /**
     * Configured in days and returned in milliseconds: the default of 7 gives 7 × 86400000 =
     * 604800000 ms.
     */
    val clearNotCoreTimeout: Long
        get() = (sdkConfig?.clearNotCoreTimeout?.defaultIfNonPositive(7) ?: 7) * (24 * 60 * 60 * 1000L)

    val accumulateIntervalCount: Int
        get() = sdkConfig?.accumulateIntervalCount?.defaultIfNonPositive(10) ?: 10

    val accumulateIntervalTime: Long
        get() = sdkConfig?.accumulateIntervalTime?.defaultIfNonPositive(1000 * 60 * 5L)
            ?: (1000 * 60 * 5L)

    /**
     * No positivity check is applied here, unlike the getters above. A stored value is returned as
     * is, and -1 is used only when no config is held.
     */
    val secretKeyId: Long
        get() = sdkConfig?.secretKeyID ?: -1

    val secretKey: String
        get() = sdkConfig?.secretKey ?: ""


    private fun getCtrlService(): GlobalConfigApi? {
        return getService(GlobalConfigApi::class.java)
    }

    private fun Int.defaultIfNonPositive(default: Int): Int {
        // Returns the receiver when it is above zero, otherwise the default. For example, 0 or -5
        // with a default of 30 both give 30.
        return takeIf { this > 0 } ?: default
    }

    private fun Long.defaultIfNonPositive(default: Long): Long {
        return takeIf { this > 0 } ?: default
    }

}
