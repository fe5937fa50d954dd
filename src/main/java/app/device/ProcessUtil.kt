/*
 * Looks up the current process name by pid through ActivityManager, caches it, and treats the
 * process as main when that name equals the package name.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.util.Log
import app.track.provider.AppInfo
import track.core.TrackConfig

object ProcessUtil {
    var cachedProcessName: String = ""

    @Suppress("NestedBlockDepth")
    fun currentProcessName(context: Context?): String {
        // An empty cache counts as unresolved, so failed lookups are retried on every call.
        if (cachedProcessName.isNotEmpty()) return cachedProcessName
        val processName =
            try {
                val pid = android.os.Process.myPid()
                // A null context returns empty straight from the function, skipping the cache
                // write below.
                val manager = context?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return ""
                manager.runningAppProcesses.lastOrNull { it.pid == pid }?.processName.orEmpty()
            } catch (e: Exception) {
                ""
            }
        cachedProcessName = processName
        return cachedProcessName
    }
                     
    fun isMainProcess(): Boolean {
        val flag = AppInfo.packageName == currentProcessName(TrackConfig.application)
        Log.d("ProcessUtil", "isMainProcess  $flag ")
        return flag

    }
}
