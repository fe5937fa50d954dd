package track.core

import android.app.Application
import app.device.LogUtil
import app.device.ReflectUtil
import app.track.BuildInfo
import app.track.Converter
import app.track.UploadTrigger
import app.track.TrackSdk
import tracker.Environment
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Track global configuration
 */
object TrackConfig {
    /**
     * Whether SDK is enabled
     */
    var enabled: Boolean = true

    var converter: Converter? = null

    var uploadTrigger: UploadTrigger? = null

    /**
     * Environment
     */
    var environment: Environment = Environment.RELEASE

    /**
     * Timeout
     */
    var timeout: Int = 30000

    /**
     * Thread pool executor; the default pool is used while none is set
     */
    var executor: Executor? = null
        get() = field ?: defaultExecutor

    /**
     * Pool size is cores plus one, e.g. 8 cores give 9 threads. It is built when TrackConfig
     * loads, even if an executor is set later.
     */
    private val defaultExecutor: Executor = Executors.newFixedThreadPool(
        Runtime.getRuntime().availableProcessors() + 1,
        TrackThreadFactory()
    )

    /**
     * Application context
     */
    val application: Application
        get() {
            // Order matters: the SDK's stored application first, then reflection, then a re-check
            // under the SDK lock that throws if still unset.
            return TrackSdk.getApplication() 
                ?: findCurrentApplication()
                ?: synchronized(TrackSdk.getLock()) {
                    TrackSdk.getApplication() ?: throw NullPointerException()
                }
        }

    /**
     * Per-module entries keyed by module id
     */
    val modules = ConcurrentHashMap<Long, BuildInfo>()

    /**
     * Logger of the SDK, or a default one when none is set
     */
    fun getLogger(): LogUtil {
        // A new LogUtil is made on every call while no logger is set.
        return TrackSdk.getLogger() ?: LogUtil()
    }

    /**
     * Returns null instead of throwing when the reflective call fails or its result isn't an
     * Application.
     */
    fun findCurrentApplication(): Application? {
        return try {
            // 通过反射获取ActivityThread中的Application
            val result = ReflectUtil.invokeMethod(
                "android.app.ActivityThread",
                "currentApplication",
                arrayOf<Class<*>>(),
                arrayOf<Any>(),
                null
            )
            result as? Application
        } catch (e: Exception) {
            // 如果反射失败，返回null
            null
        }
    }

    /**
     * Track thread factory
     */
    class TrackThreadFactory : ThreadFactory {
        private val threadGroup: ThreadGroup
        private val threadCounter = AtomicInteger(1)

        init {
            // Threads join the security manager's group when one exists, else the creating
            // thread's group.
            threadGroup = System.getSecurityManager()?.threadGroup ?: Thread.currentThread().threadGroup
        }

        override fun newThread(r: Runnable): Thread {
            // Names count up from 1: track_thread_1, track_thread_2, and so on.
            val newThread = Thread(threadGroup, r, "track_thread_${threadCounter.getAndIncrement()}", 0L)
            
            // Daemon flag and priority are reset so pool threads don't inherit them from the
            // creating thread.
            if (newThread.isDaemon) {
                newThread.isDaemon = false
            }
            
            if (newThread.priority != Thread.NORM_PRIORITY) {
                newThread.priority = Thread.NORM_PRIORITY
            }
            
            return newThread
        }
    }
}
