/*
 * Exposes a per-module track event store to other processes through the ContentProvider interface,
 * with each operation encoded in the URI path. Reads go through query: the first path segment
 * picks the operation, later segments carry its arguments, and results come back as
 * CursorWindow-backed cursors. Writes go through update: the first segment is the module id, the
 * second the operation, and ContentValues carry the arguments. Write results are not returned from
 * update; notifyDataChanged broadcasts them as a change notification on a URI that embeds the
 * caller's callbackID and the encoded result. Some writes run on the dbExecutor queue and others
 * on the calling thread.
 */
package com.heytap.nearx.track.internal.storage.db

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.AbstractWindowedCursor
import android.database.Cursor
import android.database.CursorWindow
import android.net.Uri
import trackdata.TrackMetaBean
import tracker.DataCleaner
import track.core.TrackConfig
import database.DbStoreManager
import common.CommonUtil
import app.track.provider.AppInfo
import app.track.provider.TrackDbStore
import app.track.provider.TrackProviderNames
import upload.UploadManager
import app.track.TrackContext
import app.track.TrackSdk
import app.task.TaskQueue
import app.device.Base64UrlCodec
import app.device.ContentValuesMapper
import app.device.ProcessUtil

class DataProvider : ContentProvider() {


    override fun onCreate(): Boolean {
        // Records the name of the process hosting the provider in AppInfo; returning true reports
        // a successful start to the framework.
        AppInfo.setProcessName(ProcessUtil.currentProcessName(context))
        return true
    }

    override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
    ): Cursor? {
        CommonUtil.d("DataProvider  query   Uri is $uri", "ProcessData")
        val pathSegments = uri.pathSegments

        // pathSegments[0] names the read, and an unrecognised name yields a null cursor. A URI
        // with no path segments throws here instead of returning null.
        when (pathSegments[0]) {
            "queryTrackMetaBeanList" -> {
                return queryTrackMetaBeans(pathSegments)
            }
            "takeoutAccountToUpload" -> {

                return takeoutAccounts(pathSegments)
            }
            else -> return null
        }
    }

    /**
     * insert does nothing and returns null; event data is written through update's
     * insertTrackMetaBeanList branch.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {

        return null
    }

    override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<out String>?
    ): Int {
        CommonUtil.d("DataProvider  update   Uri is $uri and value is $values ", "ProcessData")
        val pathSegments = uri.pathSegments
        // The URI needs at least two segments, moduleId then method name. Both are read before the
        // null check, so a shorter path throws even when values is null.
        val moduleId = pathSegments[0]
        val methodName = pathSegments[1]
        if (values == null) return 0

        // Initialize the SDK with the application context if that has not happened yet
        if (!TrackSdk.initialized && context != null) {
            TrackSdk.setApplication(context!!.applicationContext as Application)
        }
        // An unrecognised method name is ignored. update returns 0 in every case, so callers learn
        // the outcome only through notifyDataChanged.
        when (methodName) {
            "insertTrackMetaBeanList" -> {
                insertTrackMetaBeanList(moduleId, values)

            }
            "removeTrackMetaBeanList" -> {

                removeTrackMetaBeanList(moduleId, values)

            }
            "updateUploadtryCount" -> {

                updateUploadTryCount(moduleId, values)

            }
            "clearOverdueData" -> {

                clearOverdueData(moduleId, values)

            }
            "insertOrUpdateAccount" -> {

                insertOrUpdateAccount(moduleId, values)

            }
            "close" -> {

                closeModuleStore(moduleId)
            }
            "startUpload" -> {
                // The upload step is skipped while TrackSdk still reports itself as not
                // initialized.
                if (TrackSdk.initialized) startUpload(moduleId, values)
            }

            "clearOverdueNotCoreData" -> {
                clearOverdueNotCoreData(moduleId,values)
            }

        }
        return 0
    }

    /**
     * 清除已持久化的过期非核心事件数据
     * values:
     * overdueTime -> 过期时间点(之前)
     * ntpTime -> NTP时间
     */
    private fun clearOverdueNotCoreData(moduleId: String, values: ContentValues) {
        // getAsLong yields a boxed value, so assigning it to a non-null Long throws if overdueTime
        // or ntpTime is absent from values.
        val overdueTime: Long = values.getAsLong("overdueTime")
        val ntpTime: Long = values.getAsLong("ntpTime")
        // Runs synchronously on the calling thread. The count returned by
        // deleteNotCoreEventsBefore is reported directly as an Int result under this method's
        // name.
        notifyDataChanged(
                moduleId,
                values,
                "Int",
                getModuleStore(moduleId).deleteNotCoreEventsBefore(
                        overdueTime,
                        ntpTime
                ),
                "clearOverdueNotCoreData"
        )
    }

    /**
     * 清除已持久化的过期数据
     * values:
     * overdueTime -> 过期时间点(之前)
     * ntpTime -> NTP时间
     */
    private fun clearOverdueData(moduleId: String, values: ContentValues) {
        val overdueTime: Long = values.getAsLong("overdueTime")
        val ntpTime: Long = values.getAsLong("ntpTime")
        // Same flow as clearOverdueNotCoreData, but it uses deleteEventsBefore and reports under
        // "clearOverdueData".
        notifyDataChanged(
                moduleId,
                values,
                "Int",
                getModuleStore(moduleId).deleteEventsBefore(
                        overdueTime,
                        ntpTime
                ),
                "clearOverdueData"
        )
    }

    private fun closeModuleStore(moduleId: String) {
        // Closing is handed to dbExecutor, the same queue used for try-count updates and
        // deletions. The task calls finish() after the store's close returns.
        dbExecutor.execute(object : TaskQueue.Task() {
            override fun run() {
                getModuleStore(moduleId).close()
                finish()
            }
        })
    }

    private fun startUpload(moduleId: String, values: ContentValues) {
        val isContainRealtime = values.getAsBoolean("isContainRealtime")
        val trackNum = values.getAsInteger("TrackNum")
        // moduleId must parse as a Long, because it selects the module's TrackContext.
        val moduleContext = TrackContext.getInstance(moduleId.toLong())
        CommonUtil.d(
            "Not main process need upload  moduleID $moduleId trackNum $trackNum  isContainRealtime  $isContainRealtime  ",
            "RealTimeDataReceiver"
        )
        // addCountAndCheck adds trackNum to the module's count. When it returns true, overdue data
        // is checked and statistics are reported, and the realtime flag is ignored. Otherwise a
        // batch flagged as containing realtime events triggers an immediate upload for this module
        // only, and an unflagged batch triggers no upload.
        val isOver = moduleContext.addCountAndCheck(trackNum)
        if (isOver) {
            DataCleaner.checkOverdueData()
            moduleContext.reportStatistics()
        } else {
            if (isContainRealtime) {
                CommonUtil.d(
                    "moduleId=[$moduleId], realTimeData, upload soon inMainProcess",
                    "RealTimeDataReceiver"
                )
                UploadManager.uploadNow(listOf(moduleId.toLong()))
            }

        }
    }

    /**
     * 更新上传重试次数
     */
    private fun updateUploadTryCount(moduleId: String, values: ContentValues) {
        dbExecutor.execute(object : TaskQueue.Task() {

            override fun run() {
                // Beans arrive flattened: "size" holds the count as a string and each serialized
                // bean sits under its index as the key, so size "2" means keys "0" and "1".
                // Entries that parse to null are dropped, so the list passed to the store can be
                // shorter than size.
                val size = values.getAsString("size").toInt()
                val trackMetaBeanQueue = ArrayList<TrackMetaBean>()
                (0 until size).forEach {
                    val trackMetaString = values.getAsString("$it")
                    val trackDataMetaBean = ContentValuesMapper.parseObject(trackMetaString) as TrackMetaBean?
                    if (trackDataMetaBean != null) {
                        trackMetaBeanQueue.add(trackDataMetaBean)
                    }
                }
                val protocolDaoImpl = getModuleStore(moduleId)
                // The store hands the affected count to the callback, which forwards it to
                // observers as an Int result.
                protocolDaoImpl.updateUploadTryCount(
                        trackMetaBeanQueue,
                        fun(affected) {
                            notifyDataChanged(
                                    moduleId,
                                    values,
                                    "Int",
                                    affected,
                                    "updateUploadtryCount"
                            )
                        })
                finish()
            }
        })
    }

    /**
     * 删除传入的事件数据
     */
    private fun removeTrackMetaBeanList(moduleId: String, values: ContentValues) {
        dbExecutor.execute(object : TaskQueue.Task() {

            override fun run() {
                // Uses the same size-plus-indexed-keys decoding as updateUploadTryCount, then
                // deletes the decoded beans from the module's store.
                val size = values.getAsString("size").toInt()
                val trackMetaBeanQueue = ArrayList<TrackMetaBean>()
                (0 until size).forEach {
                    val trackMetaString = values.getAsString("$it")
                    val trackDataMetaBean = ContentValuesMapper.parseObject(trackMetaString) as TrackMetaBean?
                    if (trackDataMetaBean != null) {
                        trackMetaBeanQueue.add(trackDataMetaBean)
                    }
                }
                val protocolDaoImpl = getModuleStore(moduleId)
                protocolDaoImpl.deleteBeans(
                        trackMetaBeanQueue,
                        fun(affected) {
                            notifyDataChanged(
                                    moduleId,
                                    values,
                                    "Int",
                                    affected,
                                    "removeTrackMetaBeanList"
                            )
                        })
                finish()
            }
        })
    }

    /**
     * 插入待上报数据
     */
    private fun insertTrackMetaBeanList(moduleId: String, values: ContentValues) {
        // Unlike the try-count update and the deletion, insertion decodes and writes on the
        // calling thread and does not go through dbExecutor.
        val size = values.getAsString("size").toInt()
        val trackMetaBeanQueue = ArrayList<TrackMetaBean>()
        (0 until size).forEach {
            val trackMetaString = values.getAsString("$it")
            val trackDataMetaBean = ContentValuesMapper.parseObject(trackMetaString) as TrackMetaBean?
            if (trackDataMetaBean != null) {
                trackMetaBeanQueue.add(trackDataMetaBean)
            }
        }

        val dbTrack = getModuleStore(moduleId)
        dbTrack.insertTrackMetaBeans(trackMetaBeanQueue, fun(affected) {
            notifyDataChanged(
                    moduleId,
                    values,
                    "Int",
                    affected,
                    "insertTrackMetaBeanList"
            )
        })
    }

    /**
     * 插入或更新 TrackAccountData 记录
     */
    private fun insertOrUpdateAccount(moduleId: String, values: ContentValues) {
        // values is mapped directly to an account record, and no change notification is sent for
        // this operation.
        getModuleStore(moduleId).insertOrUpdateAccount(ContentValuesMapper.valuesToTrackAccountData(values))
    }

    /**
     * delete does nothing and returns 0; removals go through update's removeTrackMetaBeanList and
     * clearOverdue branches.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }


    private fun queryTrackMetaBeans(queryKeys: List<String>): Cursor? {
        // Segment 4 carries the fully qualified bean class name. If Class.forName fails for any
        // reason, the query returns null.
        val trackMetaBeanClass: Class<*>? =
                try {
                    Class.forName(queryKeys[4])
                } catch (e: Exception) {
                    null
                }
        if (trackMetaBeanClass != null) {
            val moduleId = queryKeys[1]
            val preMinID = queryKeys[2].toLong()
            val maxCount = queryKeys[3].toInt()
            // For example, queryTrackMetaBeanList/5/100/50/<class> asks module 5's store with
            // preMinID 100 and maxCount 50.
            val trackDatas = getModuleStore(moduleId).queryBeansFrom(preMinID, maxCount, trackMetaBeanClass as Class<TrackMetaBean>)

            var cursorWindow: CursorWindow? = null

            if (trackDatas != null) {
                // Rows are filled in list order. Column indexes 0 to 11 match the names in
                // TrackMetaBeanCursor, and allocRow must precede the puts for each row. An empty
                // list yields a cursor with zero rows, while a null result yields no cursor.
                cursorWindow = CursorWindow("TrackAccountData")
                cursorWindow!!.setNumColumns(12)
                (0 until trackDatas.size).forEach {
                    cursorWindow!!.allocRow()
                    val tm = trackDatas[it]
                    cursorWindow!!.putLong(tm._id, it, 0)
                    cursorWindow!!.putString(tm.eventType, it, 1)
                    cursorWindow!!.putString(tm.eventId, it, 2)
                    cursorWindow!!.putLong(tm.eventTime, it, 3)
                    cursorWindow!!.putLong(tm.eventCount, it, 4)
                    cursorWindow!!.putString(tm.appVersion, it, 5)
                    cursorWindow!!.putString(tm.access, it, 6)
                    cursorWindow!!.putString(tm.sequenceId, it, 7)
                    // uploadTryCount is widened to Long because the window stores it with putLong.
                    cursorWindow!!.putLong(tm.uploadTryCount.toLong(), it, 8)
                    cursorWindow!!.putString(tm.sessionId, it, 9)
                    cursorWindow!!.putString(tm.eventInfo, it, 10)
                    cursorWindow!!.putString(tm.eventExtField, it, 11)

                }

                return TrackMetaBeanCursor(cursorWindow!!)
            }
        }

        return null
    }

    private fun takeoutAccounts(queryKeys: List<String>): Cursor? {
        val moduleId = queryKeys[1]
        // Segment 2 is endTime and segment 3 is countLimit, so takeoutAccountToUpload/5/T/20 asks
        // module 5 for up to 20 accounts with end time T.
        val countLimit = queryKeys[3].toInt()
        val endTime = queryKeys[2].toLong()
        val trackDatas = getModuleStore(moduleId).queryExpiredAccountData(countLimit, endTime)
        var cursorWindow: CursorWindow? = null

        if (trackDatas != null) {
            // The seven columns follow the order of TrackAccountCursor's names. Every element of
            // the result must be non-null, because the !! below throws otherwise.
            cursorWindow = CursorWindow("TrackAccountData")
            cursorWindow.setNumColumns(7)
            (0 until trackDatas.size).forEach {
                cursorWindow.allocRow()
                val tm = trackDatas[it]!!
                cursorWindow.putLong(tm._id, it, 0)
                cursorWindow.putLong(tm.startTime, it, 1)
                cursorWindow.putLong(tm.endTime, it, 2)
                cursorWindow.putLong(tm.postCount.toLong(), it, 3)
                cursorWindow.putLong(tm.successRequestCount, it, 4)
                cursorWindow.putLong(tm.failRequestCount, it, 5)
                cursorWindow.putString(tm.failRequestReason, it, 6)

            }

            return TrackAccountCursor(cursorWindow!!)
        }
        return null
    }

    /**
     * A read-only cursor over a window already filled by takeoutAccounts. The row count comes from
     * the window, and the column names must stay in the same order as the column indexes used
     * there.
     */
    class TrackAccountCursor(window: CursorWindow) : AbstractWindowedCursor() {
        init {
            setWindow(window)
        }

        override fun getCount(): Int {
            return window.numRows
        }

        override fun getColumnNames(): Array<String>? {
            return arrayOf(
                    "_id", // 主键
                    "startTime",  // 任务执行开始时间
                    "endTime",    // 任务执行结束时间
                    "postCount",         // 请求上传次数
                    "successRequestCount",    // 上传成功事件数
                    "failRequestCount",   // 上传失败事件数
                    "failRequestReason"  // 失败原因
            )
        }
    }

    /**
     * A read-only cursor over a window filled by queryTrackMetaBeans. Its twelve names must stay
     * in the same order as the column indexes 0 to 11 written there.
     */
    class TrackMetaBeanCursor(window: CursorWindow) : AbstractWindowedCursor() {
        init {
            setWindow(window)
        }

        override fun getColumnNames(): Array<String>? {
            return arrayOf(
                    "_id",
                    "eventType",
                    "eventId",
                    "eventTime",
                    "eventCount",
                    "appVersion",
                    "access",
                    "sequenceId",
                    "uploadTryCount",
                    "sessionId",
                    "eventInfo",
                    "eventExtField"
            )
        }

        override fun getCount(): Int {
            return window.numRows
        }
    }

    /**
     * The queue is shared by closeModuleStore, updateUploadTryCount and removeTrackMetaBeanList,
     * and each of their tasks calls finish() when its work is done.
     */
    private val dbExecutor: TaskQueue = TaskQueue()

    /**
     * Reports a write result by notifying observers on
     * dataProviderUri/moduleId/methodName/callbackID/typeName/encodedResult. For example,
     * inserting into module 7 with callbackID c1 and 3 affected rows notifies
     * .../7/insertTrackMetaBeanList/c1/Int/ followed by the URL-safe Base64 form of "3". The
     * URL-safe alphabet keeps the value within one path segment. A null result is sent as the
     * encoding of "unknown", a missing callbackID appears as the text null, and nothing is sent
     * when contentResolver is null.
     */
    private fun notifyDataChanged(moduleId: String, origin: ContentValues, typeName: String?, insertP: Any?, methodName: String) {

        TrackConfig.application.contentResolver?.apply {
            val sb = StringBuilder().append(TrackProviderNames.dataProviderUri).append('/')
                .append(moduleId)
                .append('/')
                .append(methodName)
                .append('/')
                .append(origin.getAsString("callbackID"))
                .append('/')
                .append(typeName ?: "unknown")
                .append('/')
                .append(Base64UrlCodec.encodeUrlSafe(insertP?.toString() ?: "unknown"))
            val uri = Uri.parse(sb.toString())
            notifyChange(uri, null)

        }
    }

    /**
     * Synchronized on the provider instance, so store lookups from concurrent calls run one at a
     * time. moduleId must parse as a Long, otherwise NumberFormatException is thrown.
     */
    @Synchronized
    fun getModuleStore(moduleId: String): TrackDbStore {
        return DbStoreManager.getInstance().getStore(moduleId.toLong())
    }

}
