package common

import android.content.Context
import android.util.Log
import app.config.GlobalConfig
import app.device.LogUtil
import app.track.TrackSdk
import org.json.JSONObject
import track.core.TrackConfig
import java.security.MessageDigest

/**
 * Logging and small helpers of the tracking SDK; every log goes to TrackConfig.getLogger().
 * Helpers taking (msg, tag) put the message first, the logger's own methods take (tag, msg).
 */
object CommonUtil {

    @get:JvmName("loggerProperty")
    val logger: LogUtil
        get() = TrackConfig.getLogger()

    fun getLogger(): LogUtil = TrackConfig.getLogger()

    fun logger(): LogUtil = TrackConfig.getLogger()

    fun getContext(): Context? = TrackSdk.getApplication()

    fun isDebug(): Boolean = GlobalConfig.isDebug()

    /** Uploads run only while the SDK is enabled. */
    fun isUploadAllowed(): Boolean = TrackConfig.enabled

    fun log(msg: String, tag: String) = getLogger().debug(tag, msg)
    fun d(msg: String, tag: String) = log(msg, tag)
    fun logDebug(msg: String, tag: String) = log(msg, tag)
    fun printLog(msg: String, tag: String) = log(msg, tag)
    fun logInfo(msg: String, tag: String) = getLogger().info(tag, msg)

    fun getStackTrace(e: Throwable): String = Log.getStackTraceString(e)
    fun stackTrace(e: Throwable): String = getStackTrace(e)
    fun describe(e: Throwable): String = getStackTrace(e)
    fun exceptionToString(e: Throwable): String = getStackTrace(e)

    fun toJsonString(json: JSONObject): String = json.toString()

    fun runTask(block: () -> Unit) {
        TrackConfig.executor!!.execute(block)
    }

    /** MD5 of the UTF-8 text as lower-case hex. */
    fun digest(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
