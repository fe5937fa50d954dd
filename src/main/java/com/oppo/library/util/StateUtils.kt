/*
 * Answers network and runtime-permission questions from Android system services. Results come back
 * as a Boolean, or as a thrown SdkException when a permission is missing. The connectivity checks
 * read the active network and treat having no active network as not connected.
 */
package com.oppo.library.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import com.oppo.library.exception.ErrorType
import com.oppo.library.exception.SdkException
import com.sybetro.library.SlpSdk

object StateUtils {
    fun isNetworkConnected(ctx: Context = SlpSdk.getCONTEXT()): Boolean {
        val mConnectivityManager =  ctx
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mNetworkInfo = mConnectivityManager.activeNetworkInfo
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected
        }
        return false
    }

    fun isPermission(ctx: Context, perms: String) {
        if(!isPermissionGranted(ctx, perms))
            throw SdkException(ErrorType.DEFAULT_PERMISSION_ERROR, perms)
    }

    fun isPermissionGranted(ctx: Context, perms: String): Boolean {
        // Below Android M permissions are granted at install time, so the check reports true
        // without asking.
        return android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || ctx.checkSelfPermission(perms) == PackageManager.PERMISSION_GRANTED

    }

    fun isWifiAccess(ctx: Context): Boolean {
        val connManager = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Without ACCESS_NETWORK_STATE the active network is never read and the result is false.
        val activeNetInfo = if (ctx.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            connManager.activeNetworkInfo
        } else {
            null
        }
        // Elvis binds tighter than ==, so a null network compares -1 with TYPE_WIFI and yields
        // false.
        return ConnectivityManager.TYPE_WIFI == activeNetInfo?.type ?: -1
    }
}
