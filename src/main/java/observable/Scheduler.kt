package observable

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors

/**
 * Thread on which an [Observable] reads its config and delivers the result.
 */
abstract class Scheduler {

    abstract fun schedule(task: Runnable)

    companion object Factory {
        private val background = Executors.newSingleThreadExecutor { r ->
            Thread(r, "cloudconfig-observable").apply { isDaemon = true }
        }

        /** A scheduler on a background thread. */
        @JvmStatic
        fun create(): Scheduler = object : Scheduler() {
            override fun schedule(task: Runnable) {
                background.execute(task)
            }
        }

        /** A scheduler on the main looper. */
        @JvmStatic
        fun mainThread(): Scheduler = object : Scheduler() {
            private val handler = Handler(Looper.getMainLooper())
            override fun schedule(task: Runnable) {
                handler.post(task)
            }
        }
    }
}
