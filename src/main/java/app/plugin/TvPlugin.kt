/*
 * Checks whether the system UI mode is television and, for a TV, adds a device type entry to an
 * upload JSON.
 */
package app.plugin

import android.app.UiModeManager
import android.content.Context
import android.content.res.Configuration
import org.json.JSONObject
import track.core.TrackConfig

/** Facts only a TV has, for the upload head. */
class TvPlugin {
    /**
     * If the service is missing, the as? cast gives null, and isAvailable then returns false.
     */
    private val uiModeManager = TrackConfig.application.getSystemService(Context.UI_MODE_SERVICE) as? UiModeManager

    fun isAvailable(): Boolean = uiModeManager?.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION

    fun writeTo(json: JSONObject) {
        // The backslash stops string templating, so the key is literally "$deviceType".
        json.put("\$deviceType", "tv")
    }
}
