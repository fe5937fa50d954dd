package report

import common.log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Started once when the SDK registers its lifecycle tracker; the periodic reporting itself belongs
 * to the SDK's upload part (issue 10).
 */
object ReportManager {
    private val started = AtomicBoolean(false)

    fun start() {
        if (started.compareAndSet(false, true)) "report manager started".log("ReportManager")
    }
}
