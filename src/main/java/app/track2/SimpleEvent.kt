/*
 * Collects event fields into JSON and, on each track call, records one TrackBean rather than
 * merging it with identical events. Fields come from add or from a ScreenProperties target through
 * attach.
 */
package app.track2

import app.device.TrackParseUtil
import record.TrackBean
import record.TrackRecordManager
import screen.ScreenProperties
import app.task.TaskExecutor
import app.track.TrackContext
import app.track2.api.Trackable
import common.CommonUtil
import org.json.JSONObject

//每次track都直接记录一条，不做累计
open class SimpleEvent<T : Trackable>(private val eventType: String, private val eventId: String) : Trackable {
    private val data = JSONObject()

    override fun attach(target: ScreenProperties): T {
        TrackParseUtil.putAnnotatedFields(target, data)
        return this as T
    }

    override fun add(key: String, o: Any?): T {
        // Null values are skipped, so an earlier value for the same key is kept.
        if (o != null) {
            data.put(key, o)
        }
        return this as T
    }

    override fun track(context: TrackContext) {
        // Data is serialised here on the caller's thread, so adds made after track() are not included.
        val info = CommonUtil.toJsonString(data)
        CommonUtil.runTask {
            // The time value postTimed supplies is passed in the bean's timestamp position.
            TaskExecutor.postTimed {
                TrackRecordManager.addTrackBean(context, TrackBean(eventType, eventId, it, info))
            }
        }
    }

}
