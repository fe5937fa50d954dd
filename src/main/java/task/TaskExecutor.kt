/*
 * Runs blocks on a cached pool of daemon threads named cloudconfig-task, so they never keep the
 * JVM alive.
 */
package task

import java.util.concurrent.Executors

/** Background executor of the cloud-config client. */
object TaskExecutor {
    private val executor = Executors.newCachedThreadPool { r ->
        Thread(r, "cloudconfig-task").apply { isDaemon = true }
    }

    fun execute(block: () -> Unit) {
        executor.execute(block)
    }
}
