package util

/** Runs update checks in the background. */
object LogUtil {
    fun execute(r: Runnable) = task.TaskExecutor.execute { r.run() }
}
