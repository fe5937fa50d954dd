package app.track

import android.app.Application
import app.device.ProcessUtil
import stat.StatisticsReporter
import track.core.ModuleRegistry

/** Run at the end of TrackSdk.init: the main process hands the events left from earlier runs to the uploader. */
object ModuleStarter {
    fun start(application: Application) {
        if (!ProcessUtil.isMainProcess()) return
        ModuleRegistry.instance.fetchModuleIds { ids ->
            if (!ids.isNullOrEmpty()) StatisticsReporter.reportModules(ids.toList())
        }
    }
}
