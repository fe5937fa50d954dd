/*
 * Tracks the loading state of each config and passes every loading event on to the registered
 * listeners. Each callback lazily creates a ConfigTrace keyed by config id in a concurrent map. It
 * stamps the trace with a state code, type, version or path, then forwards the event to each
 * listener. Success, failure and new-version events are also reported to the ConfigManager
 * callback. A separate list records ids announced for preload, and traces are marked preload when
 * their id is in it, whichever of the two is created first.
 */
package cloudconfig

import api.ConfigStateListener
import app.config.ConfigManager
import app.locale.ConfigListener
import datasource.ConfigSettings
import cloudconfig.update.ConfigData
import cloudconfig.update.ConfigTrace
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import logging.Logger

/**
 * 这个对象负责分发配置加载的各种状态，并且在需要的时候进行各种统计
 * 外分接口都支持多观察者模式
 */
internal class ConfigStateDispatcher(private val callback: ConfigManager,
                                     private val dirConfig: ConfigSettings,
                                     private val logger: Logger)
    : ConfigListener, ConfigStateListener {

    // config preLoad
    private val configIds = CopyOnWriteArrayList<String>()

    /**
     * One trace per config id; callbacks create entries on demand and change them in place, while
     * getOrCreateTrace uses putIfAbsent so concurrent callers share one instance.
     */
    private val traces = ConcurrentHashMap<String, ConfigTrace>()

    private val listeners = CopyOnWriteArrayList<ConfigListener>()

    fun getConfigIds(): List<String> {
        // Preload ids come first in their recorded order, followed by any traced ids not in that
        // list; for example configIds [a, b] and traces {b, c} give [a, b, c].
        return if (traces.isNotEmpty()) configIds + traces.keys.filter { !configIds.contains(it) } else configIds
    }


    override fun onSuccess(configType: Int, configId: String, version: Int, path: String) {
        logDebug("onConfigUpdated .. [$configId, $configType, $version] -> $path")
        // The stored version is only advanced when the success carries a non-empty path.
        if (path.isNotEmpty()) {
            dirConfig.updateVersion(configId, version)
        }
        if (traces[configId] == null) {
            traces[configId] = ConfigTrace(dirConfig, configId)
            logDebug("new Trace[$configId] is create when onConfigUpdated....")
        }
        traces[configId]?.let {
            it.setConfigType(configType)
            it.setPath(path)
            it.setVersion(version)
            // A positive version marks the trace 101; anything else, zero included, marks it -8.
            it.setState(if (version > 0) 101 else -8)
        }
        for (listener in listeners) {
            listener.onSuccess(configType, configId, version, path)
        }
        callback.onSuccess(ConfigData(configId, configType, version))
    }

    override fun onNetworkTypeChanged(networkType: String) {
        for (listener in listeners) {
            listener.onNetworkTypeChanged(networkType)
        }
    }

    override fun onFailure(configType: Int, configId: String, step: Int, throwable: Throwable?) {
        logError("onConfig loading failed.. [$configId, $configType] -> $step(message:$throwable)")
        // Failure only updates a trace that already exists; it does not create one.
        traces[configId]?.let {
            it.setStep(step)
            it.setState(200)
        }
        for (listener in listeners) {
            listener.onFailure(configType, configId, step, throwable)
        }
        // The callback always receives a non-null Throwable; when none was given, a substitute
        // names the failed step.
        callback.onFailure(throwable ?: IllegalStateException("download failed, current step is $step"))
    }

    override fun onStepUpdate(configType: Int, configId: String, step: Int) {
        if (traces[configId] == null) {
            traces[configId] = ConfigTrace(dirConfig, configId)
            logDebug("new Trace[$configId] is create when onConfigLoading....")
        }
        traces[configId]?.let {
            it.setStep(step)
            it.setState(40)
        }
        for (listener in listeners) {
            listener.onStepUpdate(configType, configId, step)
        }
    }

    override fun onVersionInquire(configId: String) {
        if (traces[configId] == null) {
            // Here, as in the cache and hard-code loads, the preload flag is read from configIds
            // when the trace is created; onSuccess, onStepUpdate and onFoundNewVersion create
            // traces without passing it.
            traces[configId] = ConfigTrace(dirConfig, configId, isPreLoad = configIds.contains(configId))
            logDebug("new Trace[$configId] is create when onConfigVersionChecking....")
        }
        traces[configId]?.setState(10)
        for (listener in listeners) {
            listener.onVersionInquire(configId)
        }
    }

    override fun onFoundNewVersion(configType: Int, configId: String, version: Int) {
        if (traces[configId] == null) {
            traces[configId] = ConfigTrace(dirConfig, configId)
            logDebug("new Trace[$configId] is create when onConfigNewVersion....")
        }
        traces[configId]?.let {
            it.setConfigType(configType)
            it.setState(20)
        }
        for (listener in listeners) {
            listener.onFoundNewVersion(configType, configId, version)
        }
        callback.reportUpdate(configId, configType, version)
    }

    override fun onResourceBuild(configIdList: List<String>) {
        logDebug("onConfigBuild and preload.. $configIdList")
        // An empty list records nothing and notifies no listener.
        if (configIdList.isNotEmpty()) {
            // Locking makes the contains filter and addAll one step, so two concurrent builds
            // cannot add the same id twice; traces that already exist for newly added ids are
            // flagged preload inside the filter.
            synchronized(configIds) {
                configIds.addAll(configIdList.filter { !configIds.contains(it) }.onEach { traces[it]?.setPreLoad(true) })
            }
            for (listener in listeners) {
                listener.onResourceBuild(configIdList)
            }
        }
    }

    override fun onResourceCached(configList: List<ConfigData>) {
        logDebug("onConfig cached .. $configList")
        for (data in configList) {
            // Every cached entry overwrites the stored version, whether or not a trace exists yet.
            dirConfig.updateVersion(data.getConfigId(), data.getVersion())
            if (traces[data.getConfigId()] == null) {
                traces[data.getConfigId()] = ConfigTrace(dirConfig, data.getConfigId(), data.getStatus(), data.getVersion(),
                    isPreLoad = configIds.contains(data.getConfigId()))
                logDebug("new Trace[${data.getConfigId()}] is create when onCacheConfigLoaded....")
            } else {
                traces[data.getConfigId()]!!.apply {
                    setStatus(data.getStatus())
                    setVersion(data.getVersion())
                    setPreLoad(configIds.contains(data.getConfigId()))
                }
            }
            traces[data.getConfigId()]?.let {
                // The new path is derived from the trace's current path plus the id, version and
                // type.
                it.setPath(it.getPath().join(data.getConfigId(), data.getVersion(), data.getStatus()))
                it.setState(1)
            }
        }
        for (listener in listeners) {
            listener.onResourceCached(configList)
        }
    }

    override fun onHardCodeLoaded(configList: List<ConfigData>) {
        logDebug("on hardcoded Configs copied and preload.. $configList")
        for (data in configList) {
            if (traces[data.getConfigId()] == null) {
                traces[data.getConfigId()] = ConfigTrace(dirConfig, data.getConfigId(), data.getStatus(), data.getVersion(),
                    true, configIds.contains(data.getConfigId()))
                logDebug("new Trace[${data.getConfigId()}] is create when onHardCodeLoaded....")
                // A newly created trace gets hard-code, status, version and preload from the
                // constructor, so the update block below applies only to traces that already
                // existed.
                continue
            }
            traces[data.getConfigId()]!!.apply {
                setStatus(data.getStatus())
                setVersion(data.getVersion())
                setHardCode(true)
                setPreLoad(configIds.contains(data.getConfigId()))
            }
        }
        for (listener in listeners) {
            listener.onHardCodeLoaded(configList)
        }
    }

    fun getOrCreateTrace(configId: String): ConfigTrace {
        return traces[configId] ?: ConfigTrace(dirConfig, configId).also { trace ->
            logDebug("new Trace[$configId] is created.")
            // If another thread inserted first, putIfAbsent returns its trace and the non-local
            // return hands that back, dropping the one just built; otherwise the new trace is
            // returned.
            traces.putIfAbsent(configId, trace)?.let {
                return it
            }
        }
    }

    override fun trace(configId: String): ConfigTrace = getOrCreateTrace(configId)

    private fun logError(message: String) {
        logger.e(TAG, message)
    }

    private fun logDebug(message: String) {
        logger.d(TAG, message)
    }

    companion object {
        private const val TAG = "ConfigState"
    }
}
