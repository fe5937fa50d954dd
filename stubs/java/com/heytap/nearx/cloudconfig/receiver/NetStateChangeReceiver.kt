// Stand-in for the cloud-config SDK's connectivity receiver (outside code): when the device is
// back online it asks its client for an update check.
package com.heytap.nearx.cloudconfig.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import cloudconfig2.CloudConfig
import datasource.ConfigSettings
import network.NetworkInfo

internal class NetStateChangeReceiver(
    private val cloudConfig: CloudConfig,
    private val settings: ConfigSettings
) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (NetworkInfo.currentNetwork(context) != "UNKNOWN") {
            cloudConfig.tryUpdate(settings.getRetryState() == 1)
        }
    }
}
