/*
 * Sends module configuration reads and writes to a content provider and receives the answers back
 * as content-change notifications. Each public call registers its callback with
 * callbackInvokeManager, puts the returned id into the ContentValues as callbackID, and issues a
 * ContentResolver.update on a URI built from an id and a method name. Replies arrive at the
 * observer registered in init. The observer decodes the payload from the notified URI, looks up
 * the callback by its id and runs it through taskQueue. moduleIds caches the last module id set
 * received and is extended by insertModuleIdData.
 */
package app.track.provider

import android.content.ContentResolver
import android.content.ContentValues
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.util.Log
import app.device.Base64UrlCodec
import app.device.ContentValuesMapper
import app.device.ProcessUtil
import app.task.TaskQueue
import common.CommonUtil
import app.track.db.ModuleConfigApi
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import track.core.TrackConfig

class ModuleConfigProvider : ModuleConfigApi {
    /**
     * Null until the first "Set" reply arrives; after that it holds the set from the latest such
     * reply.
     */
    private var moduleIds: HashSet<Long>? = null
    private val taskQueue = TaskQueue()
    private val callbackInvokeManager: CallbackInvokeManager by lazy { CallbackInvokeManager() }
    private val contentResolver: ContentResolver = TrackConfig.application.contentResolver;
    /**
     * Built on a main-looper Handler, so onChange runs on the main thread; the decoding and
     * callback work is moved onto taskQueue.
     */
    private val observer: ContentObserver = object : ContentObserver(Handler(TrackConfig.application.mainLooper)) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            super.onChange(selfChange, uri)
            CommonUtil.log(
                "TrackDataDbIO  onChange  isMainProcess :" + ProcessUtil.isMainProcess() + " and uri is " + uri + " ",
                "ProcessData")
            if (uri != null) {
                // Path segments: [2] callback id, [3] payload type, [4] encoded payload
                val segments = uri.pathSegments
                // Parsed before queuing; the segment must be a decimal integer that matches an id
                // handed out by callbackInvokeManager.
                val callbackId = segments[2].toInt()
                taskQueue.post(object : TaskQueue.Task() {
                    override fun run() {
                        val result = Base64UrlCodec.decodeUrlSafe(segments[4])
                        // The type segment decides how the payload is read: "Set" gives a module
                        // id set, "ModuleConfig" gives one config, and any other value is treated
                        // as a plain completion with no payload.
                        when( segments[3]){
                            "Set"->{
                                val value = ContentValuesMapper.parseIdSet(result)
                                // The received set replaces the cache, so later insertModuleIdData
                                // calls add to this set.
                                moduleIds = value
                                val callback =
                                    callbackInvokeManager.getCallback(callbackId)
                                // The callback runs in its own task posted to the same queue,
                                // separate from this decoding task.
                                taskQueue.post(object : TaskQueue.Task() {
                                    override fun run() {
                                        callback?.invoke(value)
                                        this.complete()
                                    }

                                })
                                this.complete()
                                return;
                            }
                            "ModuleConfig"->{
                                val value =
                                    if ("unknown" == result) {
                                        null
                                    } else {
                                        ContentValuesMapper.parseObject(result) as ModuleConfig?
                                    }
                                val callback =
                                    callbackInvokeManager.getCallback(callbackId)

                                taskQueue.post(object : TaskQueue.Task() {
                                    override fun run() {
                                        callback?.invoke(value)
                                        this.complete()

                                    }
                                })
                                this.complete()
                                return;
                            }
                            else->{
                                // Write replies carry no data, so the stored action is run right
                                // away inside this task.
                                callbackInvokeManager.getAction(callbackId)?.invoke()
                                this.complete()
                                return;
                            }
                        }
                    }
                })
            }
        }
    }

    init {
        // Registered with notifyForDescendants set to true, so replies on sub-paths of the
        // provider URI reach this observer. It is registered at construction, before any request
        // can be sent.
        contentResolver.registerContentObserver(
            Uri.parse(TrackProviderNames.configProviderUri), true, observer)
    }

    override fun insertModuleConfig(config: ModuleConfig, callback: (() -> Unit)?) {
        val contentValues = ContentValuesMapper.moduleConfigToValues(config)
        val actionId = callbackInvokeManager.addAction(callback)
        // The reply notification carries this id in path segment 2, which is how the observer
        // finds the callback again.
        contentValues.put("callbackID", actionId)
        invokeConfigProvider(config.moduleId.toString(), "insertOrUpdateModuleConfig", contentValues)
    }

    override fun insertModuleIdData(idData: ModuleIdData, callback: (() -> Unit)?) {
        // Keeps the cached id set in step with the write; this does nothing while no set has been
        // received yet.
        moduleIds?.add(idData.moduleId)
        val contentValues = ContentValuesMapper.moduleIdDataToValues(idData)
        val actionId = callbackInvokeManager.addAction(callback)
        contentValues.put("callbackID", actionId)
        invokeConfigProvider(idData.moduleId.toString(), "insertOrUpdateModuleIdData", contentValues)
    }

    override fun queryModuleIds(callBack: (Set<Long>?) -> Unit) {
        val contentValues = ContentValues()
        val callbackID = callbackInvokeManager.addCallback(callBack)
        contentValues.put("callbackID", callbackID)
        // The id segment is the fixed string "moduleId" here, because this query is not about a
        // single module.
        invokeConfigProvider("moduleId", "queryModuleIds", contentValues)
    }

    override fun queryModuleConfig(moduleId: Long, callBack: ((ModuleConfig?) -> Unit)?) {
        val contentValues = ContentValues()
        val callbackID = callbackInvokeManager.addCallback(callBack)
        contentValues.put("callbackID", callbackID)
        invokeConfigProvider(moduleId.toString(), "queryModuleConfig", contentValues)
    }

    private fun invokeConfigProvider(id: String, method: String, contentValues: ContentValues) {
        // For example, id "42" and method "queryModuleConfig" give configProviderUri +
        // "/42/queryModuleConfig". The request travels only in this path and the ContentValues,
        // and the return value of update is not used.
        val uri = TrackProviderNames.configProviderUri +
            '/' +
            id +
            '/' +
            method;

        try {
            contentResolver.update(Uri.parse(uri), contentValues, null, null)
        } catch (e: Exception) {
            CommonUtil.log(
                "invokeConfigProvider " + uri +
                "  and  exception is " + Log.getStackTraceString(e), "ProcessData")
            // The call's callback still fires, with no result, so its caller does not wait forever.
            contentValues.getAsInteger("callbackID")?.let { callbackInvokeManager.getVoidCallback(it, null)?.invoke() }
        }
    }
}
