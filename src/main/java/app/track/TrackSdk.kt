/*
 * Holds process-wide SDK state and a one-call setup. Under one lock, init stores the Application,
 * pushes each TrackConfig value into GlobalConfig, builds the Logger, registers activity lifecycle
 * tracking and starts modules. Outside the main process, init first sends the configuration as a
 * ContentProvider update. TrackConfig is immutable and is built only by TrackConfigBuilder. On
 * that builder, setBuildInfo is the final step that returns the finished TrackConfig, so every
 * other setter must be called before it.
 */
package app.track

import android.app.Application
import android.net.Uri
import android.util.Log
import app.config.GlobalConfig
import app.device.ContentValuesMapper
import log.LogLevel
import app.device.Logger
import app.device.ProcessUtil
import app.track.provider.TrackProviderNames
import common.logError
import tracker.ActivityLifecycleTracker
import tracker.Environment
import java.util.concurrent.Executor

object TrackSdk {
    /**
     * Written by init and by setApplication, which does not take the lock; null until one of them
     * runs.
     */
    internal var application: Application? = null

    /**
     * Becomes true once init runs; init never checks it, so a second call reapplies every setting.
     */
    internal var initialized = false

    val isInitialized: Boolean
        get() = initialized

    /**
     * Guards init and is exposed through getLock, so callers can synchronize on the same monitor.
     */
    internal val lock = Any()

    /**
     * Null until init builds it from the config's log level and listener.
     */
    private var logger: Logger? = null

    fun getApplication(): Application? {
        return application
    }

    fun setApplication(application: Application?) {
        this.application = application
    }

    fun getLock(): Any {
        return lock
    }

    fun getLogger(): Logger? {
        return logger
    }

    @JvmStatic
    fun setDebug(isDebug: Boolean) {
        GlobalConfig.setDebug(isDebug)
    }

    @JvmStatic
    fun init(application: Application, trackConfig: TrackConfig) {
        synchronized(lock) {
            TrackSdk.application = application
            // Only secondary processes forward the config to the provider; every process then
            // applies it locally below.
            if (!ProcessUtil.isMainProcess()) {
                invokeConfigProvider(application, trackConfig)
            }
            initialized = true
            GlobalConfig.setEnvironment(trackConfig.env)
            GlobalConfig.setBuildInfo(trackConfig.buildInfo)
            GlobalConfig.setExecutor(trackConfig.executor)
            GlobalConfig.setTimeout(trackConfig.timeout)
            GlobalConfig.setTriggerStrategy(trackConfig.triggerStrategy)
            // Each init call creates a fresh Logger that replaces any previous one.
            val logger = Logger(trackConfig.logLevel)
            trackConfig.listener?.let {
                logger.setListener(it)
            }
            this.logger = logger
            // Lifecycle registration and module start come last, after GlobalConfig already holds
            // the new settings.
            ActivityLifecycleTracker.instance.register(application)
            ModuleStarter.start(application)
        }
    }

    // 非主进程：通过ContentProvider同步配置
    private fun invokeConfigProvider(application: Application, trackConfig: TrackConfig) {
        // Appends a fixed path to the provider URI; the row count returned by update is ignored.
        val uri = TrackProviderNames.configProviderUri + "/moduleId/bindTrackContext"
        try {
            application.contentResolver.update(
                    Uri.parse(uri),
                    ContentValuesMapper.trackConfigToValues(trackConfig),
                    null,
                    null)
        } catch (e: Exception) {
            "invokeConfigProvider $uri  and  exception is ${Log.getStackTraceString(e)}".logError("ProcessData")
        }
    }

    /**
     * The private constructor copies each builder field once; only TrackConfigBuilder.setBuildInfo
     * creates instances.
     */
    class TrackConfig private constructor(builder: TrackConfigBuilder) {
        val buildInfo: BuildInfo
        val env: Environment
        val listener: Logger.Listener?
        val logLevel: LogLevel
        val executor: Executor?
        val timeout: Int
        val triggerStrategy: TriggerStrategy?

        init {
            buildInfo = builder.apkBuildInfo
            env = builder.env
            listener = builder.listener
            logLevel = builder.logLevel
            executor = builder.executor
            timeout = builder.timeout
            triggerStrategy = builder.triggerStrategy
        }

        class TrackConfigBuilder {
            /**
             * Reading this before setBuildInfo throws UninitializedPropertyAccessException;
             * setBuildInfo is the only writer.
             */
            lateinit var apkBuildInfo: BuildInfo
                private set

            var env: Environment = Environment.RELEASE
                private set

            var listener: Logger.Listener? = null
                private set

            var logLevel: LogLevel
                private set

            var executor: Executor?
                private set

            /**
             * Stays 30 * 1000 = 30000 unless setTimeout is called first.
             */
            var timeout = 30 * 1000
                private set

            /**
             * Stays null unless setTriggerStrategy is called; init passes it to GlobalConfig as
             * is.
             */
            var triggerStrategy: TriggerStrategy? = null
                private set

            /**
             * Returns a TrackConfig snapshot rather than the builder, so later setter calls do not
             * change the returned config.
             */
            fun setBuildInfo(buildInfo: BuildInfo): TrackConfig {
                this.apkBuildInfo = buildInfo
                return TrackConfig(this)
            }

            fun setTimeout(timeout: Int): TrackConfigBuilder {
                this.timeout = timeout
                return this
            }

            fun setEnv(env: Environment): TrackConfigBuilder {
                this.env = env
                return this
            }

            fun setLogLevel(logLevel: LogLevel): TrackConfigBuilder {
                this.logLevel = logLevel
                return this
            }

            fun setTriggerStrategy(triggerStrategy: TriggerStrategy): TrackConfigBuilder {
                this.triggerStrategy = triggerStrategy
                return this
            }

            /**
             * Initializes the two properties declared without initializers; logLevel defaults to
             * LEVEL_NONE.
             */
            init {
                logLevel = LogLevel.LEVEL_NONE
                executor = null
            }
        }
    }
}
