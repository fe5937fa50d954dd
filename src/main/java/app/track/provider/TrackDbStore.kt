/*
 * Stores tracking events and account statistics in a database named track_db_ followed by the
 * constructor's suffix. Writes and deletes pass the bean's class to pick its table. The
 * callback-based methods post their work onto one taskQueue, call complete() after their callback,
 * and run their statements inside a transaction. Write methods report the input list size on
 * success and 0 if anything throws. deleteEventsBefore, deleteNotCoreEventsBefore, queryBeansFrom
 * and queryExpiredAccountData are public and do no queuing of their own, so they run on whatever
 * thread calls them.
 */
package app.track.provider

import android.content.ContentValues
import trackdata.TrackMetaBean
import app.db.DbConfig
import app.db.DbHelper
import app.db.DbTransaction
import app.db.DbWriter
import app.query.QueryParams
import app.task.TaskQueue
import app.track.db.TrackDataDbApi
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import track.core.TrackConfig
import app.task.TaskExecutor

class TrackDbStore(dbNameSuffix: Long) : TrackDataDbApi {
    private val taskQueue = TaskQueue()
    private val dbHelper: DbHelper

    init {
        // Schema version 2, listing the five bean classes that the store reads and writes.
        dbHelper = DbHelper(TrackConfig.application, DbConfig("track_db_$dbNameSuffix", 2,
            arrayOf(
                    TrackRealTimeBean::class.java,
                    TrackCoreAllNetBean::class.java,
                    TrackCoreWifiBean::class.java,
                    TrackNotCoreBean::class.java,
                    TrackAccountData::class.java
                )))
        dbHelper.settings().setEnabled(false)
    }

    override fun insertBeans(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        // Stays 0 unless the transaction finishes without throwing, so the callback gets 0 on
        // failure and the full list size on success.
        var i = 0
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                try {
                    dbHelper.runInTransaction(object : DbTransaction {
                        override fun execute(db: DbWriter): Boolean {
                            // Beans are grouped so that each class's beans go to its table in one
                            // insertList call.
                            for (entry in groupBeansByClass(beanList).entries) {
                                // Rows that clash with an existing key are skipped, yet the
                                // reported count is still the full list size.
                                db.insertList(entry.value, DbWriter.ConflictMode.TYPE_INSERT_IGNORE_ON_CONFLICT)
                            }
                            return true
                        }
                    })
                    i = beanList.size
                } catch (ignored: Throwable) {
                }
                callBack?.invoke(i)
                complete()
            }
        })
    }

    /**
     * Groups beans by runtime class, keeping classes in first-seen order. For example, [A1, B1,
     * A2] returns {A: [A1, A2], B: [B1]}. An empty list gives an empty map.
     */
    fun groupBeansByClass(list: List<TrackMetaBean>): Map<Class<out TrackMetaBean>, List<TrackMetaBean>> {
        return LinkedHashMap<Class<out TrackMetaBean>, MutableList<TrackMetaBean>>().apply {
            list.forEach { bean ->
                val clz = bean.javaClass
                if (containsKey(clz)) {
                    getValue(clz).add(bean)
                } else {
                    val list= arrayListOf<TrackMetaBean>();
                    list.add(bean)
                    put(clz, list)
                }
            }
        }
    }

    override fun updateUploadTryCount(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        var i = 0
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                try {
                    dbHelper.runInTransaction(object : DbTransaction {
                        override fun execute(db: DbWriter): Boolean {
                            val contentValues = ContentValues()
                            for (t in beanList) {
                                // One ContentValues object is reused across beans and cleared
                                // first, so only upload_try_count is written for each row.
                                contentValues.clear()
                                // The bean object passed in is changed in place before its row is
                                // written. For example, a count of 2 becomes 3 both in the bean
                                // and in its row matched by sequence_id.
                                t.uploadTryCount = t.uploadTryCount + 1L
                                contentValues.put("upload_try_count", t.uploadTryCount)
                                db.update(contentValues, "sequence_id='" + t.sequenceId + "'", t.javaClass)
                            }
                            return true
                        }
                    })
                    i = beanList.size
                } catch (ignored: Throwable) {
                }
                callBack?.invoke(i)
                complete()
            }
        })
    }

    /**
     * Removes rows with event_time < time - interval from the real-time, core all-net and core
     * Wi-Fi tables and returns the summed count; the not-core table is handled by
     * deleteNotCoreEventsBefore. For time 1000 and interval 300, the cut-off is event_time < 700.
     */
    fun deleteEventsBefore(interval: Long, time: Long): Int {
        var deleteCount = 0
        try {
            dbHelper.runInTransaction(object : DbTransaction {
                override fun execute(db: DbWriter): Boolean {
                    val beanClas = arrayOf(TrackRealTimeBean::class.java, TrackCoreAllNetBean::class.java, TrackCoreWifiBean::class.java)
                    for (i in 0..2) {
                        deleteCount += db.delete("event_time<" + (time - interval), beanClas[i])
                    }
                    return true
                }
            })
        } catch (ignored: Throwable) {
        }
        return deleteCount
    }

    /**
     * Applies the same cut-off rule as deleteEventsBefore, but only to the not-core table.
     */
    fun deleteNotCoreEventsBefore(interval: Long, time: Long): Int {
        var deleteCount = 0
        try {
            dbHelper.runInTransaction(object : DbTransaction {
                override fun execute(db: DbWriter): Boolean {
                    deleteCount = db.delete("event_time<" + (time - interval), TrackNotCoreBean::class.java)
                    return true
                }
            })
        } catch (ignored: Throwable) {
        }
        return deleteCount
    }

    fun clearAll() {
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                // Queued on taskQueue like the writes, rather than run on the caller's thread.
                dbHelper.clearAllTables()
                complete()
            }
        })
    }

    /** Closes the database after the writes queued before; a later call opens it again. */
    fun close() {
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                dbHelper.close()
                complete()
            }
        })
    }

    /**
     * Returns up to limit rows with _id >= startId in ascending _id order. For example, startId=100
     * and limit=50 gives the next page starting at _id 100.
     */
    fun <T : TrackMetaBean> queryBeansFrom(startId: Long, limit: Int, clazz: Class<T>): List<T>? {
        // Runs on the caller's thread; queryBeans is the queued form of this read.
        return dbHelper.query(QueryParams(false, null, "_id >= $startId", null, null, null, "_id ASC", limit.toString()), clazz)
    }

    /**
     * Reads up to limit rows whose end_time is at or before expiredTime, oldest end_time first,
     * then deletes them, so those rows are handed out once. Returns the rows read, or null if the
     * query gave null.
     */
    fun queryExpiredAccountData(limit: Int, expiredTime: Long): List<TrackAccountData?>? {
        val list = dbHelper.query(QueryParams(false, null, "end_time <= $expiredTime", null, null, null, "end_time ASC", limit.toString()), TrackAccountData::class.java)
        if (list != null) {
            dbHelper.runInTransaction(object : DbTransaction {
                override fun execute(db: DbWriter): Boolean {
                    for (trackAccountData in list) {
                        // Deletion matches only start_time and end_time, so every row for that
                        // time window is removed, whatever its fail_request_reason.
                        db.delete("start_time=" + trackAccountData!!.startTime + " AND end_time=" + trackAccountData.endTime, TrackAccountData::class.java)
                    }
                    return true
                }
            })
        }
        return list
    }

    override fun queryAccountData(limit: Int, callBack: (List<TrackAccountData?>?) -> Unit) {
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                // TaskExecutor.execute passes a time value to the block, and it is used as
                // expiredTime. complete() is called only after the callback, inside that block.
                TaskExecutor.execute { time ->
                    callBack(queryExpiredAccountData(limit, time))
                    complete()
                }
            }
        })
    }

    override fun deleteBeans(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        var i = 0
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                try {
                    dbHelper.runInTransaction(object : DbTransaction {
                        override fun execute(db: DbWriter): Boolean {
                            for (t in beanList) {
                                // Each bean's row is matched by sequence_id in its own class's
                                // table. The reported count is the list size, not the number of
                                // rows actually removed.
                                db.delete("sequence_id='" + t.sequenceId + "'", t.javaClass)
                            }
                            return true
                        }
                    })
                    i = beanList.size
                } catch (ignored: Throwable) {
                }
                callBack?.invoke(i)
                complete()
            }
        })
    }

    override fun deleteOverdueData(interval: Long, callBack: ((Int) -> Unit)?) {
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                TaskExecutor.execute {
                    // The time value passed in by TaskExecutor.execute is the reference point for
                    // the interval cut-off.
                    callBack?.invoke(deleteEventsBefore(interval, it))
                    complete()
                }
            }
        })
    }

    override fun deleteOverdueNotCoreData(interval: Long, callBack: ((Int) -> Unit)?) {
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                TaskExecutor.execute { time ->
                    val count = deleteNotCoreEventsBefore(interval, time)
                    callBack?.invoke(count)
                    complete()
                }
            }
        })
    }

    override fun insertAccountData(trackAccountData: TrackAccountData) {
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                // Quotes in the reason are doubled so they stay inside the SQL string literal; no reason matches NULL
                val str = "start_time=" + trackAccountData.startTime + " AND end_time=" + trackAccountData.endTime + " AND fail_request_reason" + (trackAccountData.failRequestReason?.let { "='" + it.replace("'", "''") + "'" } ?: " IS NULL")
                // Looks for a row with the same start_time, end_time and fail_request_reason. If
                // none exists, a new row is inserted; otherwise the counts are merged into the
                // existing row.
                val query = dbHelper.query(QueryParams(false, null, str), TrackAccountData::class.java)
                if (query == null || query.isEmpty()) {
                    dbHelper.insertList(listOf(trackAccountData), DbWriter.ConflictMode.TYPE_INSERT_IGNORE_ON_CONFLICT)
                } else {
                    val accountData = query.get(0)
                    val contentValues = ContentValues()
                    // Counts are added to the first match. For example, a stored post_count of 3
                    // and a new postCount of 2 give 5. The update uses the same condition, so
                    // every matching row receives these sums.
                    contentValues.put("post_count", trackAccountData.postCount + accountData!!.postCount)
                    contentValues.put("success_request_count", trackAccountData.successRequestCount + accountData.successRequestCount)
                    contentValues.put("fail_request_count", trackAccountData.failRequestCount + accountData.failRequestCount)
                    dbHelper.update(contentValues, str, TrackAccountData::class.java)
                }
                complete()
            }
        })
    }

    override fun <T : TrackMetaBean> queryBeans(start: Long, limit: Int, clazz: Class<T>, callBack: (List<T?>?) -> Unit) {
        taskQueue.post(object : TaskQueue.Task() {
            override fun run() {
                // Wraps queryBeansFrom in a task on taskQueue and passes its result, which may be
                // null, to the callback.
                callBack(queryBeansFrom(start, limit, clazz))
                complete()
            }
        })
    }
}
