/*
 * Turns events reported for a module into storage beans and writes them to that module's storage.
 * Each batch passes through the black list filter, then the event rule filter, then is mapped to a
 * bean type chosen by each event's data level. Both filter steps are queued under TrackSdk.lock.
 * After insertion, the main process decides between cleanup with statistics or an immediate upload
 * for realtime data. Other processes pass the stored count and realtime flag on through a content
 * provider update.
 */
package record

import android.content.ContentValues
import android.net.Uri
import app.device.DeviceInfo
import app.device.NetworkUtil
import app.device.ProcessUtil
import app.track.TrackContext
import app.track.TrackSdk
import app.track.provider.TrackProviderNames
import common.log
import common.logger
import com.heytap.nearx.track.internal.cloudctrl.DataLevel
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import trackdata.TrackMetaBean
import database.DbStoreManager as StorageManager
import tracker.DataCleaner
import tracker.DelayedTask
import track.core.TrackConfig
import upload.UploadManager

class TrackRecordManager private constructor() {

    companion object {

        /**
         * Created lazily on the first add call, so TrackConfig.application must be set by then.
         */
        private val instance by lazy { TrackRecordManager() }

        fun addTrackBean(trackContext: TrackContext, trackBean: TrackBean) {
            instance.dispatchTrackList(trackContext, listOf(trackBean))
        }

        fun addTrackBeans(trackContext: TrackContext, trackBeanList: List<TrackBean>) {
            instance.dispatchTrackList(trackContext, trackBeanList)
        }

    }

    private val contentResolver = TrackConfig.application.contentResolver

    /**
     * The when is exhaustive over DataLevel, so a new level needs its own branch; for example
     * SUB_CORE_DATA yields a TrackCoreWifiBean.
     */
    private fun buildTrackBean(trackBean: TrackBean, config: ModuleConfig?, dataLevel: DataLevel): TrackMetaBean {
        val realTrackBean = when (dataLevel) {
            DataLevel.REALTIME_DATA -> TrackRealTimeBean()
            DataLevel.CORE_DATA -> TrackCoreAllNetBean()
            DataLevel.SUB_CORE_DATA -> TrackCoreWifiBean()
            DataLevel.NO_CORE_DATA -> TrackNotCoreBean()
        }
        realTrackBean.eventType = trackBean.eventType
        realTrackBean.eventId = trackBean.eventId
        realTrackBean.eventTime = trackBean.eventTime
        realTrackBean.eventCount = trackBean.eventCount
        // App version and network type are read when the bean is built, not when the event
        // happened.
        realTrackBean.appVersion = DeviceInfo.appVersionCode().toString()
        realTrackBean.access = NetworkUtil.getNetworkTypeName(TrackConfig.application)
        realTrackBean.sequenceId = trackBean.sequenceId
        // Every stored bean starts with zero upload attempts.
        realTrackBean.uploadTryCount = 0
        realTrackBean.sessionId = trackBean.sessionId
        realTrackBean.eventInfo = trackBean.eventInfo
        // With no module config the extra field is an empty string rather than null.
        realTrackBean.eventExtField = config?.eventProperty ?: ""
        return realTrackBean
    }

    private fun updateRecord(moduleId: String, type: String, contentValues: ContentValues) {
        // For module 42 and type startUpload the URI is dataProviderUri followed by
        // /42/startUpload.
        val insertUrl = TrackProviderNames.dataProviderUri + "/" + moduleId + "/" + type
        contentResolver.update(Uri.parse(insertUrl), contentValues, null, null)
    }

    private fun dispatchTrackList(trackContext: TrackContext, list: List<TrackBean>) {
        // The black list filters a copy of the batch first and hands what it keeps to the event
        // rules; both are queued under the SDK lock, so concurrent batches keep their order.
        synchronized(TrackSdk.lock) {
            // The filter works on a mutable copy, so the caller's list is never changed by it.
            trackContext.blackEventRuleService.filterTrackBeans(object : DelayedTask<MutableList<TrackBean>>(list.toMutableList()) {
                override fun onExecute(list: MutableList<TrackBean>?) {
                    applyEventRules(trackContext, list)
                }
            })
        }
    }

    /**
     * Receives whatever the black list kept, which may be null or empty.
     */
    private fun applyEventRules(trackContext: TrackContext, list: List<TrackBean>?) {
        synchronized(TrackSdk.lock) {
            val moduleId = trackContext.moduleId
            trackContext.eventRuleService.filterEvents(object : DelayedTask<List<TrackBean>>(list) {
                override fun onExecute(list: List<TrackBean>?) {
                    // A batch with nothing left after both filters is dropped before the module
                    // config is fetched.
                    if (list.isNullOrEmpty()) return
                    // Set while mapping when any event is realtime, and read later in the storage
                    // callback.
                    var isContainRealtime = false
                    // The config may be null; buildTrackBean handles that case.
                    trackContext.fetchModuleConfig { config ->
                        try {
                            var trackList: List<TrackMetaBean> = list.map {
                                // Each event's own eventLevel picks its bean type, so one batch
                                // can mix types.
                                val trackBean = buildTrackBean(it, config, it.eventLevel)
                                if (trackBean is TrackRealTimeBean)
                                    isContainRealtime = true
                                trackBean
                            }
                            trackList = trackList.toList()
                            "moduleId=[$moduleId], trackData=[${trackList}], size=[${trackList.size}]".log("TrackRecord")
                            // The callback receives the result of the insert as ret, which is
                            // passed on unchanged.
                            StorageManager.instance.getModuleStorage(moduleId).insertTrackBeans(trackList) { ret ->
                                if (ProcessUtil.isMainProcess()) {
                                    // When addCountAndCheck returns true, cleanup and statistics
                                    // run and the realtime upload is skipped for this batch.
                                    if (trackContext.addCountAndCheck(ret)) {
                                        DataCleaner.checkOverdueData()
                                        trackContext.reportStatistics()
                                    } else if (isContainRealtime) {
                                        "moduleId=[$moduleId], realTimeData, upload soon".log("RealTimeDataReceiver")
                                        // Requests an immediate upload only for the current
                                        // module.
                                        UploadManager.uploadNow(listOf(moduleId))
                                    }
                                } else {
                                    // Outside the main process the result is handed over through the content provider
                                    val contentValues = ContentValues()
                                    // These two keys carry the same count and realtime flag that
                                    // the main process branch uses.
                                    contentValues.put("TrackNum", ret)
                                    contentValues.put("isContainRealtime", isContainRealtime)
                                    updateRecord(moduleId.toString(), "startUpload", contentValues)
                                }
                            }
                        } catch (e: Exception) {
                            // Exceptions while mapping or starting the insert are only logged at
                            // debug level, and the batch is not retried.
                            logger.d("TrackRecordManager", e.toString())
                        }
                    }
                }
            })
        }
    }

}
