/*
 * For each module id, posts four upload tasks onto that module's queue from UploadManager, in this
 * order: realtime, core all-net, core wifi and not-core.
 */
package stat

import common.log
import track.upload.CoreAllNetUploadTask
import track.upload.CoreWifiUploadTask
import track.upload.NotCoreUploadTask
import track.upload.RealTimeUploadTask
import upload.UploadManager

/** Entry point for uploading every stored data level of the given modules. */
object StatisticsReporter {
    fun reportModules(moduleIds: List<Long>) {
        "report modules $moduleIds".log("StatisticsReporter")
        moduleIds.forEach { id ->
            val queue = UploadManager.queueOf(id)
            listOf(RealTimeUploadTask(id), CoreAllNetUploadTask(id), CoreWifiUploadTask(id), NotCoreUploadTask(id)).forEach(queue::post)
        }
    }
}
