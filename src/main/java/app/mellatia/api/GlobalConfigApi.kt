/*
 * Declares a call that posts global configs and returns a config list.
 */
package app.mellatia.api

import app.call.Call
import app.net.Body
import com.heytap.nearx.track.internal.cloudctrl.dao.GlobalConfig

interface GlobalConfigApi {
    fun postGlobalConfigs(@Body configs: List<GlobalConfig>): Call<List<GlobalConfig>>
}
