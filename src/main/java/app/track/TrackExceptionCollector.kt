package app.track

import android.content.Context
import track.core.TrackConfig

/** A failure seen while tracking a module. */
class TrackProcess(val name: String, val error: Throwable? = null)

/** Collects a module's tracking failures into the SDK's log. */
class TrackExceptionCollector private constructor(private val moduleId: Long) {
    companion object {
        fun create(context: Context, moduleId: Long) = TrackExceptionCollector(moduleId)
    }

    fun submit(process: TrackProcess) {
        TrackConfig.getLogger().error("TrackException", "moduleId=[$moduleId], process=[${process.name}]", process.error)
    }
}
