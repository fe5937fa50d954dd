/*
 * Drops tracking events matched by a cloud-delivered blacklist before a delayed task runs on them.
 * Configs arrive from the EventBlackConfigApi service as a list and are keyed into a map by
 * eventType and eventId. The constructor registers the instance and subscribes persistently, so
 * each emission replaces the cached map. filterTrackBeans uses the cached map when there is one,
 * otherwise requests the configs once. It then strips matching beans from the task's list and
 * executes the task with that list.
 */
package app.config2

import android.text.TextUtils
import record.TrackBean
import app.mellatia.api.EventBlackConfigApi
import common.CommonUtil
import app.device.DeviceInfo
import observable.Scheduler as Schedulers
import com.heytap.nearx.track.internal.cloudctrl.dao.EventBlackConfig
import org.json.JSONException
import tracker.DelayedTask

/**
 * productId is "compass_" plus the module id, e.g. module 12 gives "compass_12".
 */
class EventBlackRuleService(moduleId: Long) : BaseControlService(String.format("compass_%s", moduleId), moduleId) {

    /**
     * Null until configs first arrive; until then filterTrackBeans falls back to a one-shot
     * request.
     */
    private var eventBlackConfigs: Map<String, EventBlackConfig>? = null
    private val emptyConfigs = emptyList<EventBlackConfig>()
    private val logTag = "BlackEventRuleService[$productId] "

    init {
        register(this)
        // Persistent subscription: every emission, even an empty map, replaces the cache.
        requestConfigs(false) {
            eventBlackConfigs = it
        }
    }


    fun filterTrackBeans(result: DelayedTask<MutableList<TrackBean>>) {
        // May refresh the cloud configs first; the base class limits this to once per interval.
        checkUpdate()
        CommonUtil.logger().log(logTag, "filter Black event rule start")
        val filterFunc: (MutableList<TrackBean>?, Map<String, EventBlackConfig>) -> Unit = { data, eventBlackMaps ->
            removeBlackEvents(data, eventBlackMaps)
            result.execute(data)
        }
        val data = result.data
        // A local copy, so the null check and the use see the same map even if the subscription
        // replaces the field in between.
        val eventBlackConfigs = eventBlackConfigs
        if (eventBlackConfigs != null) {
            filterFunc(data, eventBlackConfigs)
        } else {
            requestConfigs {
                // An empty result is still applied to this batch but not cached, so the next call
                // requests again.
                if (it.isNotEmpty()) this@EventBlackRuleService.eventBlackConfigs = it
                filterFunc(data, it)
            }
        }
    }

    private fun removeBlackEvents(data: MutableList<TrackBean>?, eventBlackConfigs: Map<String, EventBlackConfig>) {
        data?.run {
            // Locks on the list itself, so other code synchronizing on the same list cannot change
            // it mid-scan.
            synchronized(data) {
                try {
                    val operation = DeviceInfo.operation()
                    val iterator = data.iterator()
                    while (iterator.hasNext()) {
                        val trackBean = iterator.next()
                        // Same key format as onConfigsLoaded, e.g. eventType 1 and eventId 5 give
                        // "1_5".
                        val key = "${trackBean.eventType}_${trackBean.eventId}"
                        val eventBlackConfig = eventBlackConfigs[key]
                        if (null != eventBlackConfig) {
                            // The bean is removed whenever the helper below returns false for this
                            // rule's operation list.
                            if (!eventBlackConfig.operationBlackList.isBlackOperation(operation)) {
                                CommonUtil.logInfo(
                                    "eventType=[${trackBean.eventType}], eventId=[${trackBean.eventId}], operation=[$operation] is black event, not upload",
                                    "DataFilterBlackList"
                                )
                                iterator.remove()
                            }
                        }

                    }
                } catch (e: Exception) {
                    // Any exception ends the scan; beans removed before it stay removed.
                    CommonUtil.logger().error(logTag, "$e")
                }
            }
        }
    }


    private fun getBlackListService(): EventBlackConfigApi? {
        return getService(EventBlackConfigApi::class.java)
    }

    fun requestConfigs(isSubscribeOnce: Boolean = true, callback: (Map<String, EventBlackConfig>) -> Unit) {

        // Null when no service is available; then nothing is subscribed and the callback never
        // runs.
        val observable = getBlackListService()
            ?.postEventBlackConfigs(emptyConfigs)
            ?.subscribeOn(Schedulers.mainThread())

        if (isSubscribeOnce) {
            observable?.subscribeOnce {
                onConfigsLoaded(it, isSubscribeOnce, callback)
            }
        } else {
            observable?.subscribe {
                onConfigsLoaded(it, isSubscribeOnce, callback)
            }
        }
    }

    /**
     * Entries sharing an eventType and eventId overwrite earlier ones, so the last one in the list
     * wins.
     */
    private fun onConfigsLoaded(result: List<EventBlackConfig>, isSubscribeOnce: Boolean, callback: (Map<String, EventBlackConfig>) -> Unit) {
        CommonUtil.logger().log(logTag, "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$result]")
        val eventBlackMap = mutableMapOf<String, EventBlackConfig>()
        result.forEach {
            eventBlackMap["${it.eventType}_${it.eventId}"] = it
        }
        callback(eventBlackMap)
    }


    /**
     * Returns false for an empty list, for "[]" once spaces are removed, and for a list containing
     * a non-empty operation. Returns true when the list lacks the operation, when the operation is
     * empty, or on JSONException.
     */
    private fun String.isBlackOperation(operation: String): Boolean {
        return try {
            if (this.isNotEmpty() && !TextUtils.equals(this.replace(" ", ""), "[]")) {
                CommonUtil.logInfo("is contains operation = [${this.contains(operation)}]", "RequestNet")
                if (operation.isNotEmpty() && this.contains(operation)) {
                    return false
                }
                return true
            }
            false
        } catch (e: JSONException) {
            CommonUtil.logger().error(logTag, "generate cacheEventRuleMap error=[${CommonUtil.describe(e)}]")
            true
        }
    }
}
