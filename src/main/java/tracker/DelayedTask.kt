/*
 * Posts itself to the handler on construction, so the timer starts as soon as a subclass is built.
 * Calling execute earlier can supply different data. The atomic flag lets only the first of
 * execute or the timed run reach onExecute, and that call removes the pending post.
 */
package tracker

import java.util.concurrent.atomic.AtomicBoolean
import common.getHandler
import common.runTask

/**
 * 延迟[delay]毫秒后以[data]执行的任务，[execute]只会生效一次
 */
abstract class DelayedTask<T>(
    val data: T? = null,
    delay: Long = 3 * 1000L,
    private val runInBackground: Boolean = false
) : Runnable {

    private val executed = AtomicBoolean(false)

    init {
        getHandler().postDelayed(this, delay)
    }

    fun execute(data: T?) {
        if (executed.compareAndSet(false, true)) {
            getHandler().removeCallbacks(this)
            runTask(runInBackground) { onExecute(data) }
        }
    }

    override fun run() {
        execute(data)
    }

    abstract fun onExecute(data: T?)
}
