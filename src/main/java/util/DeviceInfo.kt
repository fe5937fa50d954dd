package util

import android.content.Context
import android.provider.Settings

/** Client id of this device: the Android id, null when there is none. */
object DeviceInfo {
    fun getClientId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
