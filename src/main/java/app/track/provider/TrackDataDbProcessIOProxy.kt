/*
 * Forwards track database operations to a content provider, so that work requested in one process
 * runs against the provider's store. Writes are packed into ContentValues and sent through
 * ContentResolver.update to a URI ending in the app id and method name. Reads go through
 * ContentResolver.query and rebuild beans from cursor columns. Int and void results come back
 * later: a callback is registered under an id sent with the request, and a change notification
 * whose URI carries that id is turned into the callback call. Requests and delivered results all
 * run as tasks on one TaskQueue, and each queued task calls complete() when its work is done.
 */
package app.track.provider

import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import app.device.Base64UrlCodec
import app.device.ContentValuesMapper
import app.device.ProcessUtil
import app.device.TrackParseUtil
import app.task.TaskQueue
import common.CommonUtil
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import trackdata.TrackMetaBean
import app.track.db.TrackDataDbApi
import org.json.JSONObject
import track.core.TrackConfig
import app.task.TaskExecutor

/**
 * One instance serves a single appId, which is sent as a string in every provider URI;
 * construction reads TrackConfig.application and registers the observer right away.
 */
internal class TrackDataDbProcessIOProxy(private val appId: Long) : TrackDataDbApi {

    /**
     * Shared by outgoing requests and by results delivered from the observer, so both kinds of
     * work go through the same queue.
     */
    private val workQueue = TaskQueue()
    /**
     * Maps the callback ids sent to the provider back to the lambdas waiting for results; created
     * on first use.
     */
    private val callbackInvokeManager by lazy { CallbackInvokeManager() }

    private val resolver = TrackConfig.application.contentResolver

    /**
     * Runs on the main looper, but only parses the notified URI there; the callback lookup and
     * payload decoding are queued on workQueue.
     */
    private val contentObserver by lazy {
        object : ContentObserver(Handler(TrackConfig.application.mainLooper)) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                super.onChange(selfChange, uri)
                CommonUtil.log(
                    "TrackDataDbIO  onChange " +
                            " isMainProcess :${ProcessUtil.isMainProcess()} and uri is $uri ",
                    "ProcessData"
                )
                uri?.let {
                    val segments = it.pathSegments
                    // The path is read by position: segment 2 is the callback id, 3 the result
                    // kind and 4 a URL-safe Base64 payload, e.g. segments [a, b, 7, Int, p] call
                    // int callback 7 with the decoded p.
                    val id = segments[2].toInt()

                    workQueue.enqueue(object : TaskQueue.Task() {
                        override fun run() {
                            val params = Base64UrlCodec.decodeUrlSafe(segments[4])
                            when (segments[3]) {
                                "Int" -> {
                                    // An empty payload or the literal unknown is passed on as
                                    // null; any other text is parsed as an int.
                                    val value = if ((TextUtils.isEmpty(params) || params == "unknown")) null
                                    else params.toInt()

                                    callbackInvokeManager.getIntCallback(id)?.invoke(value)
                                }
                                else -> {
                                    callbackInvokeManager.getVoidCallback(id)?.invoke()
                                }
                            }
                            complete()
                        }
                    })
                }
            }
        }
    }

    init {
        // notifyForDescendants is true, so notifications on deeper paths, such as the result URIs
        // parsed in onChange, reach this observer.
        resolver.registerContentObserver(
            Uri.parse(TrackProviderNames.DataProviderURI),
            true,
            contentObserver
        )
    }

    /**
     * Sent at once on the caller's thread, without queuing and without a callback.
     */
    override fun insertOrUpdateAccount(trackAccountData: TrackAccountData) {
        val values = ContentValuesMapper.trackAccountDataToValues(trackAccountData)
        invokeDataProvider(appId.toString(), "insertOrUpdateAccount", values)
    }


    /**
     * The list is flattened: size holds the count and keys 0 to size-1 hold each bean as JSON, so
     * two beans give keys size, 0, 1 and callbackID. The callback is registered before the request
     * is sent, so a fast reply can already find it.
     */
    override fun updateUploadtryCount(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        workQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                val values = ContentValues()

                val callbackId = callbackInvokeManager.register(callBack)

                values.put("size", beanList.size)
                for (i in beanList.indices) {
                    values.put(i.toString(), ContentValuesMapper.toJsonString(beanList[i]))
                }
                values.put("callbackID", callbackId)

                invokeDataProvider(appId.toString(), "updateUploadtryCount", values)
                complete()
            }
        })
    }

    /**
     * Same payload layout as updateUploadtryCount, sent under the method name
     * removeTrackMetaBeanList.
     */
    override fun removeTrackMetaBeanList(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        workQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                val values = ContentValues()

                val callbackId = callbackInvokeManager.register(callBack)

                values.put("size", beanList.size)
                for (i in beanList.indices) {
                    values.put(i.toString(), ContentValuesMapper.toJsonString(beanList[i]))
                }
                values.put("callbackID", callbackId)

                invokeDataProvider(appId.toString(), "removeTrackMetaBeanList", values)
                complete()
            }
        })
    }

    /**
     * Same payload layout as updateUploadtryCount, sent under the method name
     * insertTrackMetaBeanList.
     */
    override fun insertTrackMetaBeanList(beanList: List<TrackMetaBean>, callBack: ((Int) -> Unit)?) {
        workQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                val values = ContentValues()

                val callbackId = callbackInvokeManager.register(callBack)

                values.put("size", beanList.size)
                for (i in beanList.indices) {
                    values.put(i.toString(), ContentValuesMapper.toJsonString(beanList[i]))
                }
                values.put("callbackID", callbackId)

                invokeDataProvider(appId.toString(), "insertTrackMetaBeanList", values)
                complete()
            }
        })
    }

    override fun clearOverdueData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        workQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {

                // The value TaskExecutor passes to the lambda is sent as ntpTime beside
                // overdueTime; complete() is called inside that lambda, so the queued task ends
                // only after the request is sent, not when run() returns.
                TaskExecutor.execute {
                    val values = ContentValues()
                    val callbackID = callbackInvokeManager.register(callBack)

                    values.put("ntpTime", it)
                    values.put("overdueTime", overdueTime)
                    values.put("callbackID", callbackID)

                    invokeDataProvider(appId.toString(), "clearOverdueData", values)
                    complete()
                }
            }
        })
    }

    /**
     * Same flow as clearOverdueData, sent under the method name clearOverdueNotCoreData.
     */
    override fun clearOverdueNotCoreData(overdueTime: Long, callBack: ((Int) -> Unit)?) {
        workQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                TaskExecutor.execute {
                    val values = ContentValues()
                    val callbackID = callbackInvokeManager.register(callBack)
                    values.put("ntpTime", it)
                    values.put("overdueTime", overdueTime)
                    values.put("callbackID", callbackID)

                    invokeDataProvider(appId.toString(), "clearOverdueNotCoreData", values)
                    complete()
                }
            }
        })
    }

    override fun <T : TrackMetaBean> queryTrackMetaBeanList(
        startTime: Long,
        count: Int,
        clazz: Class<T>,
        callBack: (List<T>) -> Unit
    ) {
        workQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                // Arguments travel in the path,
                // /queryTrackMetaBeanList/appId/startTime/count/className, with the bean class
                // given by its fully qualified name.
                val uri = TrackProviderNames.DataProviderURI + "/queryTrackMetaBeanList" +
                        "/${appId}/${startTime}/${count}/${clazz.name}"
                val cursor = resolver.query(Uri.parse(uri), null, null, null, null)
                CommonUtil.log(
                    "TrackDataDbIO  queryTrackMetaBeanList " +
                            " isMainProcess :${ProcessUtil.isMainProcess()} and cursor is $cursor ",
                    "ProcessData"
                )
                // A null cursor skips the callback entirely; complete() still runs after it.
                cursor?.let {
                    val coreBeanList = mutableListOf<T>()
                    while (it.moveToNext()) {

                        // Columns are read by index, so the provider's cursor has to list them in
                        // this order for each JSON key to hold the matching field.
                        val json = JSONObject().apply {
                            put("_id", it.getLong(0))
                            put("eventType", it.getString(1))
                            put("eventId", it.getString(2))
                            put("eventTime", it.getLong(3))
                            put("eventCount", it.getLong(4))
                            put("appVersion", it.getString(5))
                            put("access", it.getString(6))
                            put("sequenceId", it.getString(7))
                            put("uploadTryCount", it.getLong(8))
                            put("sessionId", it.getString(9))
                            put("eventInfo", it.getString(10))
                            put("eventExtField", it.getString(11))
                        }
                        // Each row becomes the requested bean type; any class other than the three
                        // listed is parsed as TrackNotCoreBean and then cast unchecked to T.
                        coreBeanList.add(
                            when (clazz) {
                                TrackCoreWifiBean::class.java -> {
                                    TrackParseUtil.convertToInstance(json.toString(), TrackCoreWifiBean::class.java)
                                }

                                TrackCoreAllNetBean::class.java -> {
                                    TrackParseUtil.convertToInstance(json.toString(), TrackCoreAllNetBean::class.java)
                                }

                                TrackRealTimeBean::class.java -> {
                                    TrackParseUtil.convertToInstance(json.toString(), TrackRealTimeBean::class.java)
                                }

                                else -> {
                                    TrackParseUtil.convertToInstance(json.toString(), TrackNotCoreBean::class.java)
                                }
                            } as T
                        )
                    }
                    // The cursor is closed before the callback runs, so the callback only ever
                    // sees the finished list.
                    it.close()
                    callBack(coreBeanList)
                }
                complete()
            }
        })
    }

    override fun takeoutAccountToUpload(limit: Int, callBack: (List<TrackAccountData>) -> Unit) {
        workQueue.enqueue(object : TaskQueue.Task() {
            override fun run() {
                TaskExecutor.execute {
                    // The executor's lambda value becomes the path segment between appId and
                    // limit, e.g. appId 5 and limit 20 give /takeoutAccountToUpload/5/value/20.
                    val uri = TrackProviderNames.DataProviderURI + "/takeoutAccountToUpload" +
                            "/${appId}/${it}/${limit}"
                    val cursor = resolver.query(Uri.parse(uri), null, null, null, null)
                    CommonUtil.log(
                        "TrackDataDbIO  takeoutAccountToUpload " +
                                " isMainProcess :${ProcessUtil.isMainProcess()} and cursor is $cursor ",
                        "ProcessData"
                    )
                    cursor?.let {
                        val coreBeanList = mutableListOf<TrackAccountData>()
                        while (it.moveToNext()) {
                            // Seven columns map by position onto the TrackAccountData constructor:
                            // six longs, then a string.
                            coreBeanList.add(
                                TrackAccountData(
                                    it.getLong(0),
                                    it.getLong(1),
                                    it.getLong(2),
                                    it.getLong(3),
                                    it.getLong(4),
                                    it.getLong(5),
                                    it.getString(6),
                                )
                            )
                        }
                        it.close()
                        callBack(coreBeanList)
                    }
                    complete()
                }
            }
        })
    }

    /**
     * Uses ContentResolver.update as a remote call: the URI names app and method, e.g. appId 5 and
     * clearOverdueData give DataProviderURI/5/clearOverdueData, while the values carry the
     * arguments.
     */
    private fun invokeDataProvider(appId: String, methodName: String, values: ContentValues) {
        val uri = TrackProviderNames.DataProviderURI + "/$appId/$methodName"
        try {
            // The returned row count is ignored; results come back later through the observer.
            resolver.update(Uri.parse(uri), values, null, null)
        } catch (e: Exception) {
            CommonUtil.log(
                "invokeDataProvider $uri " +
                        " and  exception is ${Log.getStackTraceString(e)}",
                "ProcessData"
            )
            // The call's callback still gets an unknown result (0), so its caller does not wait forever.
            values.getAsInteger("callbackID")?.let { callbackInvokeManager.getIntCallback(it)?.invoke(null) }
        }
    }
}
