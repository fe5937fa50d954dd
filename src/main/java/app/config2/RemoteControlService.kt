/*
 * Adapts one product's cloud configuration client to ServiceLocator. Each instance builds its own
 * CloudConfig client for its productId and moduleId, and every locator method delegates to that
 * client. The client maps four config API interfaces to per-module config names and picks the test
 * or release environment from TrackConfig. It also seeds bundled default configs for the product
 * from the app's assets.
 */
package app.config2

import app.mellatia.api.EventBlackConfigApi
import app.mellatia.api.EventRuleConfigApi
import app.mellatia.api.GlobalConfigApi
import app.mellatia.api.WhiteListApi
import common.CommonUtil
import app.device.DeviceInfo
import app.locale.ServiceKeyProvider
import app.log.LogLevel
import app.net.NetworkCallback
import app.net.RequestParams
import cloudconfig2.CloudConfig
import com.heytap.nearx.cloudconfig.Env
import com.heytap.nearx.track.a_2
import java.io.File
import java.net.UnknownServiceException
import track.core.TrackConfig
import tracker.Environment

class RemoteControlService(
    private val productId: String,
    val moduleId: Long,
) : ServiceLocator {

    private val application = TrackConfig.application

    /**
     * Computed once and shared by every instance.
     */
    companion object {

        private val logHook = LoggerAdapter()

        private val environment = run {
            val env = TrackConfig.environment
            // Any environment other than TEST uses the release setting.
            if (env == Environment.TEST) {
                Env.TEST
            } else {
                Env.RELEASE
            }
        }

        private val localAssets = run {
            val assets = TrackConfig.application.assets.list("track_default")
            // Bundled file names get the folder prefix, e.g. "a.json" becomes
            // "track_default/a.json" where the separator is "/"; null when the listing is null.
            assets?.map { "track_default" + File.separator + it }?.toTypedArray()
        }

    }

    /**
     * Built eagerly, so constructing an instance sets up a full client.
     */
    private val trackClient = CloudConfig.Builder()
        .setAreaHost(a_2.Companion.a())
        .setEnv(environment)
        .setLogLevel(LogLevel.LEVEL_VERBOSE)
        .setLogHook(logHook)
        .setProductId(productId)
        .setParams(RequestParams(deviceInfo = DeviceInfo.cloudConfigDeviceInfo()))
        .setServices(
            proxyConfig = object : ServiceKeyProvider {
                override fun getConfigKey(service: Class<*>): Pair<String, Int?> {
                    val configName: String
                    // Every config is requested with version -1.
                    val configVersion = -1
                    return when (service) {
                        EventBlackConfigApi::class.java -> {
                            // e.g. module id 12 gives "BUSINESS_12_BanList".
                            configName = String.format("BUSINESS_%s_BanList", moduleId)
                            Pair(configName, configVersion)
                        }
                        EventRuleConfigApi::class.java -> {
                            configName = String.format("BUSINESS_%s_EventRule", moduleId)
                            Pair(configName, configVersion)
                        }
                        GlobalConfigApi::class.java -> {
                            // The global config name is the same for every module.
                            Pair("TrackGlobalConfig2", configVersion)
                        }
                        WhiteListApi::class.java -> {
                            configName = String.format("BUSINESS_%s_WHITE", moduleId)
                            Pair(configName, configVersion)
                        }
                        else -> {
                            // Any class other than the four registered below fails with
                            // UnknownServiceException.
                            throw UnknownServiceException("Unknown service ${service.simpleName}")
                        }
                    }
                }
            },
            EventBlackConfigApi::class.java,
            EventRuleConfigApi::class.java,
            GlobalConfigApi::class.java,
            WhiteListApi::class.java
        )
        .setFireUntilFetched()
        .apply {
            localAssets?.let {
                // Keeps names containing the product id without its "compass_" prefix; for
                // "compass_12", any name containing "12" matches.
                val filterAssets = it.filter { name -> name.contains(productId.removePrefix("compass_")) }.toTypedArray()
                if (filterAssets.isNotEmpty()) {
                    CommonUtil.logger().log("BaseControlService", "productId of [$productId], localAssets is [${filterAssets.contentToString()}]!")
                    // Local configs are set only when at least one asset matches.
                    setLocalConfigs(*filterAssets)
                }
            }
        }
        .setNetworkCallback(object : NetworkCallback {
            override fun isDebug(): Boolean = CommonUtil.isDebug()
        })
        .build(application)


    override fun <T> getService(clazz: Class<T>): T? {
        return trackClient.create(clazz)
    }

    override fun getConfigKey(): Pair<String, Int> {
        return trackClient.getConfigKey()
    }

    override fun notifyUpdate(version: Int) {
        trackClient.onNotifyUpdate(version)
    }

    /**
     * BaseControlService records its check time only when this returns true.
     */
    override fun refreshAll(): Boolean {
        return trackClient.refreshAll()
    }

}
