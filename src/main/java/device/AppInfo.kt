/*
 * Reads the host app's package info once at construction; if the package is not found, the version
 * code falls back to 0 and the version name to empty.
 */
package device

import android.content.Context
import android.content.pm.PackageManager

/** Package name and version of the host app. */
class AppInfo(private val context: Context) {
    private val info = try {
        context.packageManager.getPackageInfo(context.packageName, 0)
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }

    fun getPackageName(): String = context.packageName

    @Suppress("DEPRECATION")
    fun getVersionCode(): Int = info?.versionCode ?: 0

    fun getVersionName(): String = info?.versionName ?: ""
}
