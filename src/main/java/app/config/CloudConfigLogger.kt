package app.config

import cloudconfig2.CloudConfig
import log.Logger

/** The logger of a client, for the config manager. */
internal fun CloudConfig.getLogger(): Logger = logger
