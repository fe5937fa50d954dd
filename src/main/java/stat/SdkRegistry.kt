package stat

import android.content.Context

/** Records the cloud-config SDK version in the app's preferences. */
object SdkRegistry {
    fun register(context: Context, version: String) {
        context.getSharedPreferences("cloudconfig_sdk", Context.MODE_PRIVATE).edit().putString("version", version).apply()
    }
}
