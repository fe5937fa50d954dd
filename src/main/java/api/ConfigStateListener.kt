package api

import cloudconfig.update.ConfigTrace

/** Gives the state record of a config, creating it on first use. */
interface ConfigStateListener {
    fun trace(configId: String): ConfigTrace
}
