package common

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.device.LogUtil
import track.core.TrackConfig

fun getLogger(): LogUtil = TrackConfig.getLogger()

fun getStackTraceString(t: Throwable): String = Log.getStackTraceString(t)

fun Throwable.throwableToString(): String = Log.getStackTraceString(this)

fun String.log(tag: String) = TrackConfig.getLogger().debug(tag, this)

fun String.trackLog(tag: String) = log(tag)

fun String.logError(tag: String) = TrackConfig.getLogger().error(tag, this)

fun String.tagCompass(tag: String) = TrackConfig.getLogger().debug("compass_$tag", this)

/** Handler of the main looper. */
fun getHandler(): Handler = Handler(Looper.getMainLooper())

/** Runs [block] on the SDK's executor, or on the calling thread when not [runInBackground]. */
fun runTask(runInBackground: Boolean, block: () -> Unit) {
    if (runInBackground) TrackConfig.executor!!.execute(block) else block()
}

/**
 * Not a decoder: the strings ConfigKeys hides are not in the sources, and this hands the given
 * text back unchanged.
 */
fun decodeString(text: String): String = text
