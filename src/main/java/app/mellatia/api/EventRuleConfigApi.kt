/*
 * Declares a call that posts event rule configs and returns a config list.
 */
package app.mellatia.api

import app.call.Call
import app.net.Body
import com.heytap.nearx.track.internal.cloudctrl.dao.EventRuleConfig

interface EventRuleConfigApi {
    fun postEventRuleConfigs(@Body configs: List<EventRuleConfig>): Call<List<EventRuleConfig>>
}
