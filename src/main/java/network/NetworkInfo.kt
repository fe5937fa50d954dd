/*
 * Answers the transport of the active network as a name.
 */
package network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Type of the current network: "WIFI", "MOBILE", "ETHERNET" or "UNKNOWN" when offline. */
object NetworkInfo {
    fun currentNetwork(context: Context): String {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return "UNKNOWN"
        val caps = try {
            // activeNetwork is null when the device is offline, and the capabilities lookup then
            // answers null. A SecurityException, thrown when the app lacks network-state
            // permission, is treated the same way.
            cm.getNetworkCapabilities(cm.activeNetwork)
        } catch (e: SecurityException) {
            null
        } ?: return "UNKNOWN"
        // The order sets priority: a network that reports both Wi-Fi and cellular transports is
        // named WIFI.
        return when {
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILE"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "UNKNOWN"
        }
    }
}
