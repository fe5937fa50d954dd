package database

import android.content.Context
import app.device.ProcessUtil
import app.track.db.TrackDataDbApi
import app.track.provider.TrackDataDbProcessIOProxy
import app.track.provider.TrackDbStore
import track.core.TrackConfig
import java.util.concurrent.ConcurrentHashMap

/**
 * A module's event store: its TrackDbStore in the main process, which owns the databases, and
 * elsewhere a proxy to the main process's DataProvider. Also holds the SDK's key-value store.
 */
class DbStoreManager private constructor() {
    private val stores = ConcurrentHashMap<Long, TrackDbStore>()
    private val proxies = ConcurrentHashMap<Long, TrackDataDbApi>()

    /** The module's own database; only the main process opens it. */
    fun getStore(moduleId: Long): TrackDbStore = stores.computeIfAbsent(moduleId) { TrackDbStore(it) }

    fun getDataStore(moduleId: Long): TrackDataDbApi =
        if (ProcessUtil.isMainProcess()) getStore(moduleId) else proxies.computeIfAbsent(moduleId) { TrackDataDbProcessIOProxy(it) }

    fun getModuleStorage(moduleId: Long): TrackDataDbApi = getDataStore(moduleId)

    fun getDbApi(moduleId: Long): TrackDataDbApi = getDataStore(moduleId)

    /** Values kept in the SDK's SharedPreferences. */
    object Preferences {
        private val prefs by lazy { TrackConfig.application.getSharedPreferences("track_sdk_prefs", Context.MODE_PRIVATE) }

        fun getString(key: String, defValue: String?): String? = prefs.getString(key, defValue)

        fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

        fun getLong(key: String, defValue: Long): Long = prefs.getLong(key, defValue)

        fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()
    }

    companion object {
        @JvmField
        val instance = DbStoreManager()

        @JvmStatic
        fun getInstance(): DbStoreManager = instance

        @JvmStatic
        fun getStorage(): Preferences = Preferences

        @JvmStatic
        fun getPreferences(): Preferences = Preferences
    }
}
