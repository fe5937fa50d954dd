package stat

import common.log

/**
 * Entry point for uploading every stored data level of the given modules. The upload tasks
 * themselves belong to the SDK's upload part (issue 10), which fills this in.
 */
object StatisticsReporter {
    fun reportModules(moduleIds: List<Long>) {
        "report modules $moduleIds".log("StatisticsReporter")
    }
}
