package app.config

import app.track.BuildInfo
import app.track.TriggerStrategy
import track.core.TrackConfig
import tracker.Environment
import java.util.concurrent.Executor

/** The settings TrackSdk.init takes; those TrackConfig also holds are written through to it. */
object GlobalConfig {
    @Volatile
    private var debug = false

    @Volatile
    private var buildInfo: BuildInfo? = null

    fun setDebug(isDebug: Boolean) {
        debug = isDebug
    }

    fun isDebug(): Boolean = debug

    fun setEnvironment(environment: Environment) {
        TrackConfig.environment = environment
    }

    fun setBuildInfo(buildInfo: BuildInfo) {
        this.buildInfo = buildInfo
    }

    fun getBuildInfo(): BuildInfo? = buildInfo

    /** Null keeps the SDK's own thread pool. */
    fun setExecutor(executor: Executor?) {
        TrackConfig.executor = executor
    }

    fun setTimeout(timeout: Int) {
        TrackConfig.timeout = timeout
    }

    fun setTriggerStrategy(triggerStrategy: TriggerStrategy?) {
        TrackConfig.uploadTrigger = triggerStrategy
    }
}
