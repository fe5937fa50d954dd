/*
 * Builds a JSON event payload through chained put calls, optionally timing it from start(), and on
 * flush records it as a TrackBean through CommonUtil.runTask, TaskExecutor.postTimed and
 * TrackRecordManager. The elapsed time is written under the duration key at the moment flush is
 * called, so start() must come first for a nonzero value.
 */
package app.track2

import android.os.SystemClock
import record.TrackBean
import record.TrackRecordManager
import app.task.TaskExecutor
import app.track.TrackContext
import app.track2.api.Recordable
import common.CommonUtil
import org.json.JSONObject

open class BaseEvent<T : Recordable>(private val eventType: String, private val eventId: String) : Recordable {
    private val data = JSONObject()
    private var startTime: Long? = null

    companion object{
        private const val DURATION = "\$duration"
    }

    /**
     * Returns this cast to T so subclass calls can be chained.
     */
    open fun put(key: String, o: Any?): T {
        data.put(key, o)
        return this as T
    }

    open fun flush(context: TrackContext) {
        val json: String
        synchronized(data) {
            data.put(DURATION, getElapsed())
            json = CommonUtil.toJsonString(data)
        }
        CommonUtil.runTask {
            TaskExecutor.postTimed {
                TrackRecordManager.addTrackBean(context, TrackBean(eventType, eventId, it, json))
            }
        }
    }

    //总是返回有效值，未启动则返回0
    fun getElapsed(): Long {
        return startTime?.let {
            SystemClock.elapsedRealtime() - it
        } ?: 0L
    }

    open fun start(): T {
        startTime = SystemClock.elapsedRealtime()
        return this as T
    }

}
