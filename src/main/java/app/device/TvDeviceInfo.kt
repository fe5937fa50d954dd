package app.device

import app.plugin.TvPlugin
import org.json.JSONObject

/**
 * TV device related information
 */
object TvDeviceInfo {

    /**
     * Lazily creates the plugin through [TvPluginInitializer]
     */
    private val tvPluginLazy = lazy(TvPluginInitializer)

    /**
     * Created on first access through TvPluginInitializer, so toJson and isAvailable both trigger
     * construction; later calls reuse the instance.
     */
    val tvPlugin: TvPlugin by tvPluginLazy

    /**
     * Returns a JSONObject with TV only properties
     */
    fun toJson(): JSONObject {
        return JSONObject().apply { tvPlugin.writeTo(this) }
    }

    /**
     * Returns whether TV is available
     */
    fun isAvailable(): Boolean {
        return tvPlugin.isAvailable()
    }
}
