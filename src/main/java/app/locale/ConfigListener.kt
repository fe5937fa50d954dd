package app.locale

import cloudconfig.update.ConfigData

/** Events of config loading: check, new version, download steps, success, failure, local loads. */
interface ConfigListener {
    fun onSuccess(status: Int, configId: String, version: Int, path: String)

    fun onNetworkTypeChanged(networkType: String)

    fun onFailure(status: Int, configId: String, step: Int, throwable: Throwable?)

    fun onStepUpdate(status: Int, configId: String, step: Int)

    fun onVersionInquire(configId: String)

    fun onFoundNewVersion(status: Int, configId: String, version: Int)

    fun onResourceBuild(configIdList: List<String>)

    fun onResourceCached(configList: List<ConfigData>)

    fun onHardCodeLoaded(configList: List<ConfigData>)
}
