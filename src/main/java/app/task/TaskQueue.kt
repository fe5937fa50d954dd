package app.task

import track.core.TrackConfig
import java.util.ArrayDeque

/**
 * Serial queue on the SDK's executor: a task starts only after the one before it has called
 * complete(), which may happen later from an async callback. A task that throws is completed.
 */
open class TaskQueue {
    private val pending = ArrayDeque<Task>()
    private var running: Task? = null

    fun post(task: Task) {
        synchronized(this) {
            task.queue = this
            pending.add(task)
            if (running == null) startNext()
        }
    }

    fun enqueue(task: Task) = post(task)

    fun execute(task: Task) = post(task)

    private fun startNext() {
        val task = pending.poll() ?: return
        running = task
        TrackConfig.executor!!.execute {
            try {
                task.run()
            } catch (e: Throwable) {
                TrackConfig.getLogger().error("TaskQueue", "task failed", e)
                task.complete()
            }
        }
    }

    private fun onComplete(task: Task) {
        synchronized(this) {
            if (running === task) {
                running = null
                startNext()
            }
        }
    }

    abstract class Task {
        internal var queue: TaskQueue? = null

        abstract fun run()

        fun complete() {
            queue?.onComplete(this)
        }

        fun finish() = complete()

        fun finishTask() = complete()
    }
}
