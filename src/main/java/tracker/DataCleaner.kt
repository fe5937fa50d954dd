/*
 * Limits how often two cleanup passes over the database stores run. A module's non-core data is
 * cleared at most once per two hours of elapsed realtime, and the callback runs either after the
 * clear or at once when it is skipped. Overdue data in every registered module is cleared at most
 * once per seven days of wall-clock time. The last check time is kept in preferences so this
 * interval carries over to the next process.
 */
package tracker

import android.os.SystemClock
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import track.core.ModuleRegistry
import database.DbStoreManager
import common.log

/**
 * @description 处理本地过期的垃圾数据：以2小时为间隔清理配置为非核心数据的数据，
 * 以7天为间隔清理各模块的过期数据。
 */
internal object DataCleaner {

    private var lastNotCoreClearTime = 0L
    private var lastOverdueCheckTime = -1L

    /**
     * 以2小时为间隔，对配置为非核心数据的进行清理
     */
    fun clearOverdueNotCoreData(moduleId: Long, callback: () -> Unit) {
        val currentTime = SystemClock.elapsedRealtime()
        // lastNotCoreClearTime starts at 0 and elapsedRealtime counts from boot, so the first
        // clear needs the device up 2 hours (7,200,000 ms).
        if ((currentTime - lastNotCoreClearTime) >= 2 * 3600 * 1000L) {
            lastNotCoreClearTime = currentTime
            val timeout = SDKConfigService.instance.clearNotCoreTimeout
            DbStoreManager.getInstance().getDataStore(moduleId).clearNotCoreData(timeout) {
                "moduleId=[$moduleId], size=[$it]".log("ClearNotCoreData")
                callback()
            }
        } else {
            callback()
        }
    }

    /**
     * 以7天为间隔，清理各模块的过期数据。
     */
    fun checkOverdueData() {
        // -1 marks that the stored time has not been read yet, so preferences are read only once
        // per process.
        if (lastOverdueCheckTime == -1L) {
            lastOverdueCheckTime = DbStoreManager.getPreferences().getLong("last_check_overdue_time", 0L)
        }

        val currentTime = System.currentTimeMillis()
        // The absolute value means a clock moved back by seven days or more also triggers a check.
        if (Math.abs(currentTime - lastOverdueCheckTime) >= 7 * 86400 * 1000L) {
            lastOverdueCheckTime = currentTime
            DbStoreManager.getPreferences().putLong("last_check_overdue_time", currentTime)
            // For example, 30 expiration days gives 30 × 86,400,000 = 2,592,000,000 ms.
            val expirationDate: Long = SDKConfigService.instance.expirationDays * (24 * 60 * 60 * 1000L)
            ModuleRegistry.instance.fetchModuleIds { moduleIds ->
                moduleIds?.forEach { moduleId ->
                    DbStoreManager.getInstance().getDataStore(moduleId).clearOverdueData(expirationDate) {
                        "moduleId=[$moduleId], size=[$it]".log("ClearData")
                    }
                }
            }
        }
    }
}
