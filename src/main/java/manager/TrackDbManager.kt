package manager

import app.device.ProcessUtil
import app.track.db.ModuleConfigApi
import app.track.provider.ModuleConfigProvider
import storage.TrackConfigDbMainIo

/**
 * Module configs and ids: the config database in the main process, elsewhere the client of the
 * main process's ConfigProvider.
 */
class TrackDbManager private constructor() {
    private val mainIo by lazy { TrackConfigDbMainIo() }
    private val providerClient by lazy { ModuleConfigProvider() }

    fun getConfigDbMainIo(): TrackConfigDbMainIo = mainIo

    fun getModuleConfigStorage(): ModuleConfigApi = if (ProcessUtil.isMainProcess()) mainIo else providerClient

    val moduleIdDao: ModuleConfigApi
        get() = getModuleConfigStorage()

    companion object {
        @JvmField
        val instance = TrackDbManager()

        @JvmStatic
        fun getInstance(): TrackDbManager = instance
    }
}
