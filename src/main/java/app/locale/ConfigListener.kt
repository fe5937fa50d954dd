/*
 * Callback contract for config loading: per config id, a version inquiry, a found version, step
 * updates, then success with version and stored path or failure at a step with a possibly null
 * cause; plus batch notices for built, cached and bundled configs and network type changes.
 */
package app.locale

import cloudconfig.update.ConfigData

/** Events of config loading: check, new version, download steps, success, failure, local loads. */
interface ConfigListener {
    fun onSuccess(configType: Int, configId: String, version: Int, path: String)

    fun onNetworkTypeChanged(networkType: String)

    fun onFailure(configType: Int, configId: String, step: Int, throwable: Throwable?)

    fun onStepUpdate(configType: Int, configId: String, step: Int)

    fun onVersionInquire(configId: String)

    fun onFoundNewVersion(configType: Int, configId: String, version: Int)

    fun onResourceBuild(configIdList: List<String>)

    fun onResourceCached(configList: List<ConfigData>)

    fun onHardCodeLoaded(configList: List<ConfigData>)
}
