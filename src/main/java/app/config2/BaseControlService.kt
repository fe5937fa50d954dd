package app.config2

import common.CommonUtil
import app.track.TrackSdk
import com.heytap.nearx.cloudconfig.Env
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import track.core.TrackConfig
import tracker.Environment

abstract class BaseControlService(val productId: String, val moduleId: Long) {

    private var lastCheckTime = 0L

    init {
        TrackConfig.application
    }

    /**
     * return true if reload
     */
    fun checkUpdate(): Boolean {
        val curTimeStamp = System.currentTimeMillis()
        // Reloads at most once per 30 minutes (1,800,000 ms). Taking abs() means a clock that
        // jumps backwards also counts as elapsed time. refreshAll is called only after the interval
        // has passed.
        return if (Math.abs(curTimeStamp - lastCheckTime) > 1800000L
            && createService().refreshAll()
        ) {
            CommonUtil.logger().log("BaseControlService", "productId of [$productId], checkUpdate success!")
            // The timestamp moves only when the refresh reports success, so a failed refresh is
            // retried on the next call.
            lastCheckTime = curTimeStamp
            true
        } else {
            false
        }
    }

    fun <T> getService(clazz: Class<T>): T? {
        // All service lookups are serialized on TrackSdk.lock.
        return synchronized(TrackSdk.lock) {
            createService().getService(clazz)
        }
    }

    /**
     * Builds a new locator on every call; before TrackSdk.init a no-op locator is returned.
     */
    fun createService(): ServiceLocator {
        return if (TrackSdk.getLogger() != null) {
            RemoteControlService(productId, moduleId)
        } else {
            ServiceLocator.noop()
        }
    }

    fun getConfigKey(): Pair<String, Int> {
        return createService().getConfigKey()
    }

    fun notifyUpdate(version: Int) {
        CommonUtil.logger().log("BaseControlService", "productId of [$productId], notifyUpdate version=[$version]")
        createService().notifyUpdate(version)
    }


    companion object {

        val services = ConcurrentHashMap<String, BaseControlService>()

        internal fun register(service: BaseControlService) {
            // Keyed by productId, so registering another service with the same id replaces the
            // earlier one.
            services[service.productId] = service
        }

        init {
            LoggerAdapter()
            val env = TrackConfig.environment
            if (env == Environment.TEST) {
                Env.TEST
            } else {
                Env.RELEASE
            }
            val assets = TrackConfig.application.assets.list("track_default")
            if (assets != null) {
                assets.map { "track_default" + File.separator + it }.toTypedArray()
            }
        }
    }


}
