/*
 * Checks the upload head the SDK builds for a module, along with the network-type and main-process
 * helpers, under Robolectric. Shadows of the connectivity, telephony and activity managers set the
 * device state that each check reads. The head is fetched asynchronously through fetchModuleInfo
 * and awaited before its fields are compared.
 */
package app.device

import android.app.ActivityManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import app.track.TrackContext
import app.track.TrackTestSupport
import app.track.TrackTestSupport.app
import app.track.TrackTestSupport.await
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class UploadHeadTest {

    /**
     * Installs a connected active network of the given ConnectivityManager type, which the head's
     * access field and the network-name helper read.
     */
    private fun network(type: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))

    private fun process(name: String) {
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
            ActivityManager.RunningAppProcessInfo(name, android.os.Process.myPid(), null)))
        // Clearing the cached name makes the next isMainProcess call read the process list just
        // set rather than an earlier result.
        ProcessUtil.cachedProcessName = ""
    }

    @Test
    fun headCarriesDeviceNetworkAndModuleFacts() {
        TrackTestSupport.start()
        network(ConnectivityManager.TYPE_WIFI)
        // The channel and head extra field given here reappear as $channel and $headExtField in
        // the head.
        TrackContext.getInstance(9201L).updateModuleConfig(ModuleConfig(0, 9201L, null, "store", "{\"h\":1}", ""), true)

        var head: JSONObject? = null
        // The head arrives through a callback, so the test polls until head is set.
        TrackParseUtil.fetchModuleInfo(9201L) { head = it }
        await { head != null }

        val h = head!!
        assertEquals(app.packageName, h.getString("\$appPackage"))
        assertEquals("9201", h.getString("\$moduleId"))
        assertEquals(listOf("client-1", "local-1", "sso-1", "CN"), listOf("\$clientId", "\$localId", "\$ssoid", "\$region").map(h::getString))
        assertEquals(listOf("udid-1", "vaid-1", "oaid-1"), listOf("\$guid", "\$duid", "\$ouid").map(h::getString))
        assertEquals("WIFI", h.getString("\$access"))
        assertEquals("store", h.getString("\$channel"))
        assertEquals("{\"h\":1}", h.getString("\$headExtField"))
        assertEquals(10103, h.getInt("\$sdkVersion"))
        assertEquals(DeviceInfo.getAppUuid(), h.getString("\$appUuid"))
        // No extra info was supplied, so the head carries no $extraInfo key.
        assertFalse(h.has("\$extraInfo"))

        network(ConnectivityManager.TYPE_MOBILE)
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        // The phone-state permission is granted before the LTE network type is set; with a mobile
        // network active, LTE is named 4G.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        assertEquals("4G", NetworkUtil.getNetworkTypeName(app))

        // A process named with a colon suffix on the package counts as secondary; the bare package
        // name counts as main.
        process("${app.packageName}:remote")
        assertFalse(ProcessUtil.isMainProcess())
        process(app.packageName)
        assertTrue(ProcessUtil.isMainProcess())
    }
}
