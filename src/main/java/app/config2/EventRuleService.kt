/*
 * Assigns data levels to tracked events using event rules fetched from EventRuleConfigApi. On
 * construction it registers itself and subscribes for lasting rule updates, caching each result as
 * a map keyed by event type and id. filterEvents uses that cache when present, otherwise makes a
 * one-shot request. It then rewrites the eventLevel of matching beans in place and passes the list
 * to the task's execute.
 */
package app.config2

import app.mellatia.api.EventRuleConfigApi
import record.TrackBean
import com.heytap.nearx.track.internal.cloudctrl.DataLevel
import com.heytap.nearx.track.internal.cloudctrl.dao.EventRuleConfig
import common.getLogger
import common.tagCompass
import observable.Scheduler
import tracker.DelayedTask

class EventRuleService(moduleId: Long) : BaseControlService(String.format("compass_%s", moduleId), moduleId) {
    val tag = "EventRuleService[" + String.format("compass_%s", moduleId) + "]"
    /**
     * Passed as the argument of every rule request, and it stays empty.
     */
    private val rules = emptyList<EventRuleConfig>()

    private var eventRules: Map<String, EventRuleConfig>? = null

    init {
        register(this)
        requestRules(false) {
            eventRules = it
        }
    }

    private fun getRuleService(): EventRuleConfigApi? = getService(EventRuleConfigApi::class.java)

    /**
     * When no EventRuleConfigApi resolves, nothing is subscribed and subscribeMethod never runs;
     * isSubscribeOnce chooses subscribeOnce over a lasting subscribe.
     */
    private fun requestRules(isSubscribeOnce: Boolean, subscribeMethod: (Map<String, EventRuleConfig>) -> Unit) {
        getRuleService()?.postEventRuleConfigs(rules)?.subscribeOn(Scheduler.create())?.let {
            if (isSubscribeOnce) {
                it.subscribeOnce {
                    buildRuleMap(it, isSubscribeOnce, subscribeMethod)
                }
            } else {
                it.subscribe {
                    buildRuleMap(it, isSubscribeOnce, subscribeMethod)
                }
            }
        }
    }

    private fun buildRuleMap(result: List<EventRuleConfig>, isSubscribeOnce: Boolean, subscribeMethod: (Map<String, EventRuleConfig>) -> Unit) {
        getLogger().log(tag, "isSubscribeOnce=[$isSubscribeOnce], requestEventConfig result=[$result]")
        val eventDataMap = linkedMapOf<String, EventRuleConfig>()
        result.forEach {
            // Event type and id are joined by an underscore, so type 2 with id "login" gives
            // "2_login"; a later config with the same key replaces the earlier one.
            val key = it.eventType.toString() + "_" + it.eventId
            eventDataMap[key] = it
        }
        subscribeMethod(eventDataMap)
    }

    fun filterEvents(observer: DelayedTask<List<TrackBean>>) {
        checkUpdate()
        getLogger().log(tag, "filter event rule start")
        val dataList = observer.data
        val currentRules = eventRules
        if (currentRules != null) {
            applyRuleFilter(dataList, currentRules)
            observer.execute(dataList)
        } else {
            requestRules(true) {
                // An empty result is not cached, so the next call requests again; the batch is
                // still filtered and passed to execute.
                if (it.isNotEmpty()) {
                    eventRules = it
                }
                applyRuleFilter(dataList, it)
                observer.execute(dataList)
            }
        }
    }

    private fun applyRuleFilter(
        dataList: List<TrackBean>?,
        eventRules: Map<String, EventRuleConfig>
    ) {
        dataList?.let {
                // The list itself is locked while its beans are mutated, and beans with no
                // matching rule keep their current level.
                synchronized(it) {
                    it.forEach {
                        eventRules[it.eventType.toString() + "_" + it.eventId]?.let { rule ->
                            it.eventLevel = DataLevel.fromValue(rule.eventLevel)
                            "$tag===>filterEventInternal--->moduleId=[$moduleId], eventType=[${it.eventType}], eventId=[${it.eventId}],eventLevel=[${it.eventLevel}]".tagCompass("DataFilterList")
                        }
                    }
                }
        }
    }
}
