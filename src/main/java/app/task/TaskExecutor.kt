package app.task

import track.core.TrackConfig

/** Runs blocks on the SDK's executor, handing them the current time in ms. */
object TaskExecutor {

    fun execute(block: (time: Long) -> Unit) {
        TrackConfig.executor!!.execute { block(System.currentTimeMillis()) }
    }

    fun postTimed(block: (time: Long) -> Unit) = execute(block)

    fun fetchTime(block: (time: Long) -> Unit) = execute(block)
}
