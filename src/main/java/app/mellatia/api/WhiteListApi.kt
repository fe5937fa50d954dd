/*
 * Declares a white-list query call that takes a string parameter map.
 */
package app.mellatia.api

import app.call.Call
import app.net.QueryMap
import com.heytap.nearx.track.internal.cloudctrl.dao.WhiteListEntity

interface WhiteListApi {
  fun queryWhiteList(@QueryMap params: Map<String, String>): Call<List<WhiteListEntity>>
}
