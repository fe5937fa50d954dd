/*
 * Each call wraps its database work in a task on a single TaskQueue. Callbacks are invoked inside
 * that task, after the write or query finishes. The saveX and queryX shorthands forward to the
 * ModuleConfigApi overrides.
 */
package storage

import app.db.DbConfig
import app.db.DbHelper
import app.db.DbWriter
import app.query.QueryParams
import app.task.TaskQueue
import app.track.db.ModuleConfigApi
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import track.core.TrackConfig

/**
 * The main process's config database: one ModuleConfig row per module (a new one replaces the
 * old) and the module ids (the first save of an id is kept). Calls run in order on a queue.
 */
class TrackConfigDbMainIo : ModuleConfigApi {
    private val queue = TaskQueue()
    /**
     * Built on first access, which happens inside the first queued task; TrackConfig.application
     * is read at that moment.
     */
    private val db by lazy {
        DbHelper(TrackConfig.application, DbConfig("track_config_db", 1, arrayOf(ModuleConfig::class.java, ModuleIdData::class.java)))
    }

    private fun runQueued(block: () -> Unit) {
        queue.post(object : TaskQueue.Task() {
            override fun run() {
                try {
                    block()
                } finally {
                    // In finally, so the task is marked complete even when the block throws, and
                    // the queue can move on to the next task.
                    complete()
                }
            }
        })
    }

    fun saveConfig(config: ModuleConfig, callback: () -> Unit) = insertModuleConfig(config, callback)

    fun saveIdData(idData: ModuleIdData, callback: () -> Unit) = insertModuleIdData(idData, callback)

    fun queryConfig(moduleId: Long, callback: (ModuleConfig?) -> Unit) = queryModuleConfig(moduleId, callback)

    fun queryIds(callback: (Set<Long>?) -> Unit) = queryModuleIds(callback)

    override fun insertModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) = runQueued {
        db.insertList(listOf(config), DbWriter.ConflictMode.TYPE_INSERT_REPLACE_ON_CONFLICT)
        callback?.invoke()
    }

    override fun insertModuleIdData(idData: ModuleIdData, callback: (() -> Unit)?) = runQueued {
        db.insertList(listOf(idData), DbWriter.ConflictMode.TYPE_INSERT_IGNORE_ON_CONFLICT)
        callback?.invoke()
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) = runQueued {
        // A null query result passes a null set to the callback; duplicate ids collapse into one.
        callBack(db.query(QueryParams(false, null, null), ModuleIdData::class.java)?.map { it.moduleId }?.toSet())
    }

    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) = runQueued {
        // Only the first matching row is passed on; the callback gets null when no row matches or
        // the query returns null.
        callBack?.invoke(db.query(QueryParams(false, null, "module_id=?", arrayOf(moduleId.toString())), ModuleConfig::class.java)?.firstOrNull())
    }
}
