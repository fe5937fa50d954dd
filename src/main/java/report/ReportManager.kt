package report

import common.log
import stat.StatisticsReporter
import track.core.ModuleRegistry
import tracker.ActivityLifecycleTracker
import tracker.ActivityListener
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Started once when the SDK registers its lifecycle tracker: from then on, each time the app goes
 * to the background, every module's stored events are uploaded.
 */
object ReportManager {
    private val started = AtomicBoolean(false)

    fun start() {
        if (started.compareAndSet(false, true)) {
            "report manager started".log("ReportManager")
            ActivityLifecycleTracker.instance.addListener(object : ActivityListener {
                override fun onEnterBackground() = ModuleRegistry.instance.fetchModuleIds { ids ->
                    if (!ids.isNullOrEmpty()) StatisticsReporter.reportModules(ids.toList())
                }
            })
        }
    }
}
