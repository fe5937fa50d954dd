/*
 * Records one config download for its report. Construction stamps the start time, onStep and
 * onCopied pass progress and the stored path to the ConfigListener, and fail records the error.
 * The error code, success flag and message are volatile, so a report built on another thread sees
 * the latest values. extraInfo folds them together with the request's parameters into one flat
 * map.
 */
package app.config.request

import android.content.Context
import app.locale.ConfigListener
import cloudconfig2.CloudConfig
import network.NetworkInfo

/**
 * One download-and-store job of a config version. It tells the state listener of its steps and of
 * the stored path, and keeps the error code and message of a failure for the task report.
 */
internal class ConfigTask private constructor(
    private val productCode: Int,
    private val productId: String,
    private val configCode: String,
    private val type: Int,
    private val version: Int,
    private val conditionParams: Map<String, String>,
    private val customParams: Map<String, String>,
    private val listener: ConfigListener,
    private val log: (String) -> Unit
) {
    /**
     * Taken when the task is built, so time_cost in extraInfo counts from creation to the moment
     * the report is made.
     */
    private val startTime = System.currentTimeMillis()

    @Volatile
    private var errorCode = 0

    @Volatile
    private var success = false

    @Volatile
    private var message: String? = null

    fun setErrorCode(code: Int) {
        errorCode = code
    }

    fun errorCode(): Int = errorCode

    fun onStep(step: Int) = listener.onStepUpdate(type, configCode, step)

    /** The package was stored at [path]. */
    fun onCopied(path: String) {
        // Set before the listener is called, so a report made from inside onSuccess already reads
        // success=true.
        success = true
        log("config [$configCode] v$version stored at $path")
        listener.onSuccess(type, configCode, version, path)
    }

    fun fail(throwable: Throwable) {
        success = false
        // A code set earlier through setErrorCode is kept; -1 is only the fallback when none was
        // set, e.g. setErrorCode(404) then fail(e) still reports 404.
        if (errorCode == 0) errorCode = -1
        message = throwable.toString()
        log("config [$configCode] v$version failed: $message")
    }

    fun isSuccess(): Boolean = success

    fun message(): String? = message

    /**
     * Later maps win on duplicate keys: customParams override conditionParams, and the task's own
     * keys (product_id, success, error_code and so on) override both, so a parameter named success
     * cannot mask the real result.
     */
    fun extraInfo(context: Context): Map<String, String>? = conditionParams + customParams + mapOf(
        "product_id" to productId,
        "product_code" to productCode.toString(),
        "config_code" to configCode,
        "config_type" to type.toString(),
        "config_version" to version.toString(),
        "net_type" to NetworkInfo.currentNetwork(context),
        "success" to success.toString(),
        "error_code" to errorCode.toString(),
        "error_message" to (message ?: ""),
        "time_cost" to (System.currentTimeMillis() - startTime).toString()
    )

    companion object {
        fun create(
            productCode: Int, productId: String, configCode: String, type: Int, version: Int,
            conditionParams: Map<String, String>, customParams: Map<String, String>,
            cloudConfig: CloudConfig, listener: ConfigListener, log: (String) -> Unit
        ): ConfigTask = ConfigTask(
            productCode, productId, configCode, type, version, conditionParams, customParams, listener, log
        )
    }
}
