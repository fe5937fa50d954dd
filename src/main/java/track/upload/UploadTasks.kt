package track.upload

import app.device.NetworkUtil
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackCoreWifiBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import tracker.DataCleaner

/** Uploads the module's realtime rows. */
class RealTimeUploadTask(moduleId: Long) : UploadTask<TrackRealTimeBean>(moduleId) {
    override val dataClass = TrackRealTimeBean::class.java
}

/** Uploads the module's core rows, on any network. */
class CoreAllNetUploadTask(moduleId: Long) : UploadTask<TrackCoreAllNetBean>(moduleId) {
    override val dataClass = TrackCoreAllNetBean::class.java
}

/** Uploads the module's sub-core rows, on wifi only. */
class CoreWifiUploadTask(moduleId: Long) : UploadTask<TrackCoreWifiBean>(moduleId) {
    override val dataClass = TrackCoreWifiBean::class.java

    override fun canUpload(): Boolean = super.canUpload() && NetworkUtil.isWifiNetwork(application)
}

/** Uploads the module's not-core rows, once the overdue ones are dropped. */
class NotCoreUploadTask(moduleId: Long) : UploadTask<TrackNotCoreBean>(moduleId) {
    override val dataClass = TrackNotCoreBean::class.java

    override fun run() = DataCleaner.clearOverdueNotCoreData(moduleId) { super.run() }
}
