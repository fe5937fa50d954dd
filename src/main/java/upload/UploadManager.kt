package upload

import common.log

/**
 * Entry point for uploading the given modules' realtime events at once, from this process or for
 * another one through DataProvider. The upload tasks belong to the SDK's upload part (issue 10).
 */
object UploadManager {
    fun uploadNow(moduleIds: List<Long>) {
        "upload realtime data of $moduleIds".log("UploadManager")
    }
}
