/*
 * Caches a white-list fetched from WhiteListApi, keyed by view id and operation id. On
 * construction it registers itself and subscribes with an empty query map. Each result that is
 * delivered replaces the whole cached map.
 */
package app.config2

import app.mellatia.api.WhiteListApi
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity
import common.getLogger
import observable.Scheduler

class VisualWhiteEventRuleService(moduleId: Long) : BaseControlService(String.format("compass_%s", moduleId), moduleId) {
    private var whiteList: Map<String, WhiteListEntity>? = null

    init {
        register(this)
        requestWhiteList(false) {
            this.whiteList = it
        }
    }

    private fun getWhiteListService(): WhiteListApi? = getService(WhiteListApi::class.java)

    /**
     * When no WhiteListApi resolves, nothing is subscribed and the callback never runs.
     */
    private fun requestWhiteList(isSubscribeOnce: Boolean, subscribeMethod: (Map<String, WhiteListEntity>) -> Unit) {
        getWhiteListService()?.queryWhiteList(emptyMap())?.subscribeOn(Scheduler.create())?.let {
            if (isSubscribeOnce) {
                it.subscribeOnce { buildWhiteMap(it, subscribeMethod) }
            } else {
                it.subscribe { buildWhiteMap(it, subscribeMethod) }
            }
        }
    }

    private fun buildWhiteMap(result: List<WhiteListEntity>, subscribeMethod: (Map<String, WhiteListEntity>) -> Unit) {
        getLogger().log("VisualWhiteEventRuleService", "dealEventConfig result=[$result]")
        val mapList = linkedMapOf<String, WhiteListEntity>()
        result.forEach {
            // For example, viewId "btn" with operationId "tap" gives "btn_tap"; duplicate keys
            // keep the last entity.
            val key = it.viewId + "_" + it.operationId
            mapList[key] = it
        }
        subscribeMethod(mapList)
    }
}
