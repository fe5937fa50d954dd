/*
 * Builds the content URIs of the config and data providers from the application's package name,
 * each computed lazily on first access.
 */
package app.track.provider

import track.core.TrackConfig

internal object TrackProviderNames {
    private val ConfigProviderName by lazy {
        TrackConfig.application.packageName + ".Track.ConfigProvider"
    }
    val ConfigProviderURI by lazy {
        "content://" + ConfigProviderName
    }
    private val DataProviderName by lazy {
        TrackConfig.application.packageName + ".Track.DataProvider"
    }
    val DataProviderURI by lazy {
        "content://" + DataProviderName
    }
    /**
     * These getters return the same lazy URI strings.
     */
    val configProviderUri: String
        get() = ConfigProviderURI
    val dataProviderUri: String
        get() = DataProviderURI
}
