/*
 * Keeps one TrackContext per module id in a concurrent map and creates it on first request, also
 * recording the new id through DataManager's moduleIdDao. Lookups and config fetches reach
 * contexts through that creation path.
 */
package track.core

import app.track.TrackContext
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import manager.TrackDbManager as DataManager
import java.util.concurrent.ConcurrentHashMap

/**
 * Module registry for managing TrackContext instances
 */
class ModuleRegistry {
    private val modules = ConcurrentHashMap<Long, TrackContext>()

    /**
     * Get or create module context
     */
    @Synchronized
    fun getOrCreateModule(moduleId: Long): TrackContext {
        // The check and the insert run under the lock, and only this method writes the map, so
        // each id is created and stored once per registry.
        if (!modules.containsKey(moduleId)) {
            val trackContext = TrackContext(moduleId)
            modules.putIfAbsent(moduleId, trackContext)
            
            // Save module ID to storage
            DataManager.instance.moduleIdDao.insertModuleId(ModuleIdData(moduleId = moduleId))
        }
        return modules[moduleId]!!
    }

    /**
     * Get module context
     */
    fun getModule(moduleId: Long): TrackContext {
        // This read takes no lock; a miss falls back to the synchronized creation path, so it
        // never returns null.
        return modules[moduleId] ?: getOrCreateModule(moduleId)
    }

    /**
     * Fetch module configuration
     */
    fun fetchConfig(moduleId: Long, callback: (ModuleConfig?) -> Unit) {
        getModule(moduleId).fetchModuleConfig { callback(it) }
    }

    /**
     * Fetch module ID set
     */
    fun fetchModuleIds(callback: (Set<Long>?) -> Unit) {
        DataManager.instance.moduleIdDao.queryModuleIds { callback(it) }
    }

    companion object {
        val instance: ModuleRegistry by lazy { ModuleRegistry() }
    }
}
