package upload

import app.task.TaskQueue
import common.log
import track.upload.RealTimeUploadTask
import java.util.concurrent.ConcurrentHashMap

/**
 * Entry point for uploading the given modules' realtime events at once, from this process or for
 * another one through DataProvider. Each module's upload tasks run one at a time on its own queue,
 * so no row is sent twice at once.
 */
object UploadManager {
    private val queues = ConcurrentHashMap<Long, TaskQueue>()

    fun queueOf(moduleId: Long): TaskQueue = queues.computeIfAbsent(moduleId) { TaskQueue() }

    fun uploadNow(moduleIds: List<Long>) {
        "upload realtime data of $moduleIds".log("UploadManager")
        moduleIds.forEach { queueOf(it).post(RealTimeUploadTask(it)) }
    }
}
