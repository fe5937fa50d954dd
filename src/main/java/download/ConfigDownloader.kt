/*
 * download brackets fetch between setting and clearing the item's updating flag in
 * ConfigUpdateChecker; fetch retries transport failures, stops at the first rejected package, and
 * leaves an error code on the task either way.
 */
package download

import app.config.request.ConfigTask
import app.config.task.ConfigPackage
import app.config.task.ConfigUnzipTask
import app.config.task.ConfigUpdateChecker
import cloudconfig.update.ConfigItem
import cloudconfig.update.ConfigTrace
import datasource.ConfigSettings
import http.ServiceRequest
import network.HttpClient
import java.io.IOException

/**
 * Fetches the package of a config item from its URL, up to [retryTime] attempts, and reads it
 * with the same signature check as bundled packages. The package must hold the item's config
 * and version.
 */
internal class ConfigDownloader(
    private val dir: ConfigSettings,
    private val client: HttpClient,
    private val task: ConfigTask,
    private val item: ConfigItem,
    private val signatureKey: String,
    private val retryTime: Int
) {
    fun download(): ConfigPackage {
        val code = item.config_code.orEmpty()
        ConfigUpdateChecker.getInstance().setUpdating(code, true)
        // The finally clears the updating flag even when fetch throws.
        try {
            return fetch()
        } finally {
            ConfigUpdateChecker.getInstance().setUpdating(code, false)
        }
    }

    private fun fetch(): ConfigPackage {
        var error: IOException? = null
        // A retryTime of 0 or less still makes one attempt; 3 makes three.
        repeat(maxOf(retryTime, 1)) {
            try {
                val response = client.execute(ServiceRequest.Builder().url(item.url.orEmpty())
                    .timeouts(connectTimeout = 10_000, readTimeout = 10_000, writeTimeout = -1).build())
                if (!response.isSuccessful || response.body() == null) throw IOException("HTTP ${response.code()} for ${item.url}")
                task.onStep(STEP_DOWNLOADED)
                val pkg = ConfigUnzipTask(dir, response.body()!!.inputStream(), signatureKey) { ConfigTrace(dir, it) }.unzip()
                val data = pkg.configData()
                if (!pkg.isValid() || data?.configId() != item.config_code || data?.version() != item.version) {
                    task.setErrorCode(ERROR_PACKAGE)
                    // Not an IOException, so it leaves the retry loop at once: a package at
                    // version 4 when the item asks for 5 is not fetched again.
                    throw IllegalStateException("package of ${item.config_code} not accepted: $pkg")
                }
                return pkg
            } catch (e: IOException) {
                error = e
            }
        }
        // Reached only after every attempt failed with an IOException, so error holds the last
        // one.
        task.setErrorCode(ERROR_DOWNLOAD)
        throw error!!
    }

    companion object {
        const val STEP_DOWNLOADED = 1
        const val ERROR_DOWNLOAD = -6
        const val ERROR_PACKAGE = -7
    }
}
