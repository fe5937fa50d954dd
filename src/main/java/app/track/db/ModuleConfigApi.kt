/*
 * Callback-based storage contract for module configs and the ids of modules that recorded events.
 */
package app.track.db

import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData

/** Module configs and the ids of the modules that have recorded events. */
interface ModuleConfigApi {
    fun insertModuleConfig(config: ModuleConfig, callback: (() -> Unit)?)

    fun insertModuleIdData(idData: ModuleIdData, callback: (() -> Unit)?)

    /**
     * The callback may receive null instead of a set.
     */
    fun queryModuleIds(callBack: (Set<Long>?) -> Unit)

    fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?)

    /**
     * Alias of insertModuleConfig, so saving and inserting behave the same.
     */
    fun saveModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) = insertModuleConfig(config, callback)

    /**
     * Inserts with no completion callback.
     */
    fun insertModuleId(idData: ModuleIdData) = insertModuleIdData(idData, null)
}
