package app.device

import app.plugin.TvPlugin

/**
 * TV plugin initialization function
 */
internal val TvPluginInitializer: () -> TvPlugin = {
    TvPlugin()
}
