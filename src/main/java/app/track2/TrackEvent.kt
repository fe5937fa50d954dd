/*
 * Merges tracked events with identical content into one pending record per module and writes
 * pending records in batches through TrackRecordManager. track() hands an event to its module's
 * AccumulateCache, whose TaskQueue keys it by a digest of type, id and data; a repeat of a pending
 * key only bumps that record's sequence, which becomes its occurrence count. Pending records are
 * flushed when the configured track count or time interval is reached, and all caches are flushed
 * when the app enters the background.
 */
package app.track2

import app.device.TrackParseUtil
import app.task.TaskQueue
import record.TrackBean
import record.TrackRecordManager
import screen.ScreenProperties
import app.task.TaskExecutor
import app.track.TrackContext
import app.track2.api.Trackable
import common.CommonUtil
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import org.json.JSONObject
import tracker.ActivityLifecycleTracker
import tracker.ActivityListener as TrackerListener
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.abs

//内容相同的事件只累计次数，按条数或时间间隔批量写入
open class TrackEvent <T : Trackable>(private val eventType: String, private val eventId: String) : Trackable {

    companion object {
        /**
         * One cache per moduleId, shared by every TrackEvent instance and subclass.
         */
        private val accumulateCaches = ConcurrentHashMap<Long, AccumulateCache>()

        fun flushAll() {
            for (cache in accumulateCaches.values) {
                cache.flush()
            }
        }

        init {
            ActivityLifecycleTracker.instance.addListener(object : TrackerListener {
                override fun onEnterBackground() {
                    flushAll()
                }
            })
        }

        /**
         * Locked so concurrent first tracks for a module end up using one cache; the final read
         * returns whichever instance was stored.
         */
        @Synchronized
        private fun createCache(trackContext: TrackContext): AccumulateCache {
            val moduleId = trackContext.moduleId
            if (accumulateCaches[moduleId] == null) {
                accumulateCaches.putIfAbsent(moduleId, AccumulateCache(trackContext))
            }
            return accumulateCaches[moduleId]!!
        }

        private operator fun get(trackContext: TrackContext): AccumulateCache {
            return accumulateCaches[trackContext.moduleId] ?: createCache(trackContext)
        }
    }

    private val data = JSONObject()
    /**
     * Starts at 1 and is reset by resetAt; on a pending record it counts how many identical events
     * were tracked.
     */
    private var sequence = 1L
    private var timestamp=System.currentTimeMillis()

    override fun attach(target: ScreenProperties): T {
        TrackParseUtil.putAnnotatedFields(target, data)
        return this as T
    }

    override fun add(key: String, o: Any?): T {
        synchronized(data) {
            data.put(key, o)
        }
        return this as T
    }

    /**
     * Only queues the event; its data is serialized later, when the queued task computes the key
     * and when the cache flushes.
     */
    override fun track(context: TrackContext) {
        get(context).enqueue(this as TrackEvent<Trackable>)
    }

    //以下几个方法在AccumulateCache的队列里执行

    fun nextSequence(): Long {
        // Example: a record stored with sequence 1 and tracked twice more before a flush is
        // written with sequence 3.
        return ++this.sequence
    }

    fun toTrackBean(): TrackBean {
        val json: String
        synchronized(data) {
            json = CommonUtil.toJsonString(data)
        }
        return TrackBean(eventType, eventId, timestamp, json, sequence)
    }

    fun accumulationKey(): String {
        val content: String
        synchronized(data) {
            // Events with the same type, id and serialized data get the same key, whichever
            // instance they come from.
            content = StringBuffer().append(eventType).append(eventId).append(data).toString()
        }
        return CommonUtil.digest(content)
    }

    fun resetAt(time: Long): TrackEvent<Trackable> {
        sequence = 1L
        timestamp = time
        return this as TrackEvent<Trackable>
    }

    class AccumulateCache(val trackContext: TrackContext) {
        private val flushQueue = TaskQueue()
        /**
         * Plain LinkedHashMap touched only inside flushQueue tasks; it keeps first-seen order for
         * the written batch.
         */
        private val pendingEvents = LinkedHashMap<String, TrackEvent<Trackable>>()
        private var lastFlushTime = System.currentTimeMillis()
        /**
         * Counts every enqueue, including ones merged into an existing record, not distinct
         * records.
         */
        private val pendingCount = AtomicInteger()

        //取出当前的事件列表，若无则返回null，调用前需保证以下代码都串行执行
        private fun drainEvents(): List<TrackBean>? {
            val items = pendingEvents.values
            var result: ArrayList<TrackBean>? = null
            if (!items.isNullOrEmpty()) {
                result = ArrayList()
                for (i in items) {
                    result.add(i.toTrackBean())
                }
                pendingEvents.clear()
            }
            return result
        }

        private fun isFlushDue(): Boolean {
            // Example: with accumulateIntervalCount 3, the third enqueue moves the counter to 3,
            // compareAndSet sets it back to 0 and a flush is due.
            val config = SDKConfigService.instance
            // The counter resets only when it equals the count exactly; abs() also triggers when
            // the clock moved backwards.
            return pendingCount.compareAndSet(config.accumulateIntervalCount, 0) || abs(System.currentTimeMillis() - lastFlushTime) >= config.accumulateIntervalTime
        }

        fun enqueue(trackEvent: TrackEvent<Trackable>) {
            flushQueue.post(object : TaskQueue.Task() {
                override fun run() {
                    TaskExecutor.postTimed {
                        val id=trackEvent.accumulationKey()
                        // A later identical instance only bumps the stored record, so its own
                        // object and timestamp are not kept.
                        val exists=pendingEvents[id]
                        if(exists!=null){
                            exists.nextSequence()
                        }else{
                            pendingEvents[id]=trackEvent.resetAt(it)
                        }
                        pendingCount.addAndGet(1)
                        if (isFlushDue()) {
                            // flush() posts a new task, so the drain runs after this task rather
                            // than inside it.
                            flush()
                        }
                        complete()
                    }
                }
            })
        }

        fun flush() {
            flushQueue.post(object:TaskQueue.Task(){
                override fun run() {
                    drainEvents()?.let{
                        TrackRecordManager.addTrackBeans(trackContext,it)
                    }
                    // Updated even when nothing was drained, which restarts the time interval.
                    lastFlushTime=System.currentTimeMillis()
                    complete()
                }

            })
        }
    }
}
