package app.device

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import common.CommonUtil

object NetworkUtil {

    /**
     * Returns the name of the current network generation ("WIFI", "2G" to "5G"),
     * or "UNKNOWN" when not connected or not recognized.
     */
    fun getNetworkTypeName(context: Context): String {
        var netType = "UNKNOWN"
        if (isNetworkConnected(context)) {
            // Stays 0 for other connection types or when a service lookup throws, which maps to
            // "UNKNOWN".
            var networkType = 0
            try {
                val cm = context
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val type = cm.activeNetworkInfo?.type
                if (type == ConnectivityManager.TYPE_WIFI) {
                    // -101 lies outside the telephony type values, so mapNetworkType passes it
                    // through unchanged and it can mean Wi-Fi.
                    networkType = -101
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    networkType = (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                        .networkType
                }
            } catch (e: Exception) {
                LogUtil.d(CommonUtil.getLogger(), "NetworkUtil",
                    "getNetworkType error=["
                            + CommonUtil.exceptionToString(e) + "]")
            }
            when (mapNetworkType(networkType)) {
                -101 -> netType = "WIFI"
                1 -> netType = "2G"
                2 -> netType = "3G"
                3 -> netType = "4G"
                4 -> netType = "5G"
            }
        }
        return netType
    }

    /**
     * Maps a telephony network type to its generation
     *
     * @param networkClass
     * telephony network type, or -101 for Wi-Fi
     * @return int - 1 for 2G, 2 for 3G, 3 for 4G, 4 for 5G, -101 for Wi-Fi, 0 otherwise
     */
    fun mapNetworkType(networkClass: Int): Int {
        // Any unlisted code, including 0, returns 0.
        var convertedValue = 0
        when (networkClass) {
            -101 -> convertedValue = -101
            // Inputs are telephony network type codes grouped by generation; for example 13 maps
            // to 3 ("4G") and 20 to 4 ("5G").
            1, 2, 4, 7, 11 -> convertedValue = 1
            3, 5, 6, 8, 9, 10, 12, 14, 15 -> convertedValue = 2
            13 -> convertedValue = 3
            20 -> convertedValue = 4
        }
        return convertedValue
    }

    /**
     * Check if network is available or connected
     *
     * @param context
     * context
     * @return true-network connected,otherwise not
     */
    @SuppressLint("MissingPermission")
    fun isNetworkConnected(context: Context): Boolean {
        var connected = false
        try {
            val connectivity =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    ?: return false
            val info = connectivity.activeNetworkInfo
            if (null != info) {
                // A network that is available but not yet connected still counts as connected.
                if (info.isAvailable || info.isConnected) {
                    connected = true
                } else {
                    connected = false
                }
            }
        } catch (e: Exception) {
            LogUtil.d(CommonUtil.getLogger(), "NetworkUtil", "isNetworkConnected exception")
        }
        return connected
    }

    /**
     * Check net work connect type
     *
     * @param context
     * @return 2 for Wi-Fi, 1 for mobile, 0 otherwise
     */
    @SuppressLint("MissingPermission")
    fun getConnectType(context: Context?): Int {
        var connectType = 0
        if (context != null) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val activeNetInfo = connectivityManager?.activeNetworkInfo
            if (activeNetInfo != null) {
                val type = activeNetInfo.typeName
                // The type name is compared ignoring case; any other type name returns 0.
                if ("WIFI".equals(type, true))
                    connectType = 2
                else if ("MOBILE".equals(type, true))
                    connectType = 1
            }
        }
        return connectType
    }

    fun isWifiNetwork(context: Context?): Boolean {
        // Checked here only for logging, since getConnectType also returns 0 for null.
        if (context == null) {
            LogUtil.d(CommonUtil.getLogger(), "NetworkUtil", "isWifiNetwork, context is null, return it.")
            return false
        }

        return 2 == getConnectType(context)
    }
}
