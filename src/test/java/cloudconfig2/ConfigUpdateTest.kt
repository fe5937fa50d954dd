/*
 * Runs the CloudConfig client against a local ConfigServer to check the update cycle. It covers
 * each config type's storage directory, replacement of older versions, deletes and disables from
 * the server, failed checks, recovery after a thrown request, updates started by a pushed product
 * version, and a Wi-Fi-only retry after a connectivity change. setUp points the signature key and
 * check URL properties at the server and fakes a cellular network; tearDown closes the server.
 * Tests wait on a config's trace state: 101 follows a successful download, 200 a failure or
 * disable, and -8 a delete.
 */
package cloudconfig2

import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import cloudconfig2.CloudConfigTest.Companion.waitFor
import com.heytap.nearx.cloudconfig.Env
import api.ExceptionHandler
import configserver.ConfigServer
import http.ServiceRequest
import impl.DatabaseDataProvider
import network.HttpClient
import network.NetworkCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class ConfigUpdateTest {

    // config services; their simple names are the config codes
    interface Rules
    interface Banner
    interface Engine

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * A new server per test instance; it supplies the public key and check URL in setUp and is
     * closed in tearDown.
     */
    private val server = ConfigServer()

    @Before
    fun setUp() {
        CloudConfig.ccMap.clear()
        System.setProperty("cloudconfig.test.signature.key", server.publicKey)
        System.setProperty("cloudconfig.test.url", server.checkUrl)
        onNetwork(NetworkCapabilities.TRANSPORT_CELLULAR)
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("cloudconfig.test.url")
    }

    /**
     * Sets the shadow capabilities of the active network to one transport; this is how tests
     * choose cellular or Wi-Fi.
     */
    private fun onNetwork(transport: Int) {
        val cm = context.getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) }
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Builds a client for the given services with no ServiceSettings. listen sets
     * listenNetworkChanges, and setup runs last so a test can replace handlers or the HTTP client
     * before build.
     */
    private fun client(
        product: String,
        vararg services: Class<*>,
        network: NetworkCallback = NetworkCallback.defaultCallback(),
        listen: Boolean = false,
        setup: CloudConfig.Builder.() -> Unit = {}
    ) = CloudConfig.Builder().setEnv(Env.TEST).setProductId(product).setServices(null, *services)
        .setNetworkCallback(network).apply { listenNetworkChanges = listen }.apply(setup).build(context)

    /**
     * Waits until the trace has the given state and, when a version is given, that config version
     * as well.
     */
    private fun CloudConfig.waitState(code: String, state: Int, version: Int? = null) = waitFor("$code in $state") {
        getConfigTrace(code).let { it.getState() == state && (version == null || it.getConfigVersion() == version) }
    }

    private fun stored(product: String, dir: String, name: String) = File(context.filesDir, "cloudconfig/test/$product/$dir/$name")

    @Test
    fun downloadsNewerConfigOfEachType() {
        // The third argument is the config type and the fourth its version. Types 1, 2 and 3 end
        // up under the database, file and plugin directories, as the stored paths below show.
        server.publish(P, "Rules", 1, 1, """[{"data1":"k","data2":"v1"},{"data1":"j","data2":"v2"}]""".toByteArray())
        server.publish(P, "Banner", 2, 1, "banner 1".toByteArray())
        server.publish(P, "Engine", 3, 1, byteArrayOf(0x50, 0x4b, 3, 4))
        val client = client(P, Rules::class.java, Banner::class.java, Engine::class.java)

        listOf("Rules", "Banner", "Engine").forEach { client.waitState(it, 101, 1) }
        // Rules is type 1, so its JSON array of two objects is stored as two rows in an SQLite
        // database.
        SQLiteDatabase.openDatabase(stored(P, "database", "Rules@1").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT data2 FROM ${DatabaseDataProvider.TABLE}", null).use { assertEquals(2, it.count) }
        }
        assertEquals("banner 1", stored(P, "file", "Banner@1").readText())
        assertEquals(4L, stored(P, "plugin", "Engine@1").length())
        assertEquals(stored(P, "plugin", "Engine@1").path, client.getConfigTrace("Engine").getConfigPath())
        // After the check, the version half of the config key carries the server's product
        // version.
        assertEquals(server.productVersion(P), client.getConfigKey().second)

        // a newer version replaces the stored one; an unchanged config is kept with step -5
        server.publish(P, "Banner", 2, 2, "banner 2".toByteArray())
        assertTrue(client.tryUpdate(true))
        client.waitState("Banner", 101, 2)
        assertEquals("banner 2", stored(P, "file", "Banner@2").readText())
        // Once version 2 is stored, the older Banner@1 file is removed.
        assertFalse(stored(P, "file", "Banner@1").exists())
        assertEquals(-5, client.getConfigTrace("Rules").getStep())
        waitFor("product version") { client.getConfigKey().second == server.productVersion(P) }
    }

    @Test
    fun deletesAndDisablesConfigsAsTheServerSays() {
        server.publish(P, "Rules", 1, 1, "[]".toByteArray())
        server.publish(P, "Banner", 2, 1, "banner".toByteArray())
        val client = client(P, Rules::class.java, Banner::class.java)
        client.waitState("Rules", 101, 1)
        client.waitState("Banner", 101, 1)

        // With disable false, Rules is deleted: state -8 and its database file removed. With
        // disable true, Banner gets state 200 and step -3, and its file stays on disk.
        server.withdraw(P, "Rules", disable = false)
        server.withdraw(P, "Banner", disable = true)
        assertTrue(client.tryUpdate(true))
        client.waitState("Rules", -8)
        client.waitState("Banner", 200)
        assertFalse(stored(P, "database", "Rules@1").exists())
        assertEquals(-3, client.getConfigTrace("Banner").getStep())
        assertTrue(stored(P, "file", "Banner@1").exists())
    }

    @Test
    fun failedCheckFailsTheRequestedConfigs() {
        // the server hosts no such product: every requested config fails with -101
        val unknown = client("unknown", Rules::class.java, Banner::class.java)
        unknown.waitState("Rules", 200)
        unknown.waitState("Banner", 200)
        assertEquals(-101, unknown.getConfigTrace("Banner").getStep())

        // a requested code missing from the reply fails with -11 and nothing of the reply is applied
        server.publish(P, "Rules", 1, 1, "[]".toByteArray())
        val client = client(P, Rules::class.java, Banner::class.java)
        client.waitState("Banner", 200)
        assertEquals(-11, client.getConfigTrace("Banner").getStep())
        assertEquals(0, client.getConfigTrace("Rules").getConfigVersion())
        assertFalse(stored(P, "database", "Rules@1").exists())
    }

    @Test
    fun checkThatThrowsDoesNotBlockLaterChecks() {
        server.publish(P, "Banner", 2, 1, "banner".toByteArray())
        val thrown = AtomicBoolean()
        val reported = CountDownLatch(1)
        val client = client(P, Banner::class.java) {
            // the first request fails with a runtime exception, the rest reach the server
            httpClient = object : HttpClient {
                // getAndSet returns false only on its first call, so exactly the first request
                // throws and every later one goes to the default client.
                override fun execute(request: ServiceRequest) = if (thrown.getAndSet(true))
                    HttpClient.defaultClient().execute(request) else throw IllegalStateException("no route")
            }
            exceptionHandler = object : ExceptionHandler {
                override fun reportException(msg: String, throwable: Throwable) = reported.countDown()
            }
        }
        // The latch confirms the thrown request was reported before a new check is asked for.
        assertTrue(reported.await(10, TimeUnit.SECONDS))
        assertTrue(client.tryUpdate(true))
        client.waitState("Banner", 101, 1)
    }

    @Test
    fun pushedProductVersionStartsUpdate() {
        val network = object : NetworkCallback {
            // Volatile so that the test thread's write to online is seen by whichever thread the
            // client checks the network on.
            @Volatile
            var online = false

            override fun isNetworkAvailable() = online
        }
        server.publish(P, "Banner", 2, 3, "banner".toByteArray())
        val client = client(P, Banner::class.java, network = network)
        // offline at start: no check, the pending config fails with -4
        client.waitState("Banner", 200)
        assertEquals(-4, client.getConfigTrace("Banner").getStep())

        network.online = true
        // Passing the server's current product version makes the client run the check it skipped
        // while offline.
        client.onNotifyUpdate(server.productVersion(P))
        client.waitState("Banner", 101, 3)
        assertEquals("banner", stored(P, "file", "Banner@3").readText())
    }

    @Test
    fun connectivityChangeRetriesWifiOnlyDownload() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CHANGE_NETWORK_STATE")
        server.publish(P, "Engine", 3, 1, byteArrayOf(1, 2, 3), wifiOnly = true)
        val client = client(P, Engine::class.java, listen = true)
        // on a mobile network a Wi-Fi-only config is not downloaded
        client.waitState("Engine", 200)
        assertEquals(-12, client.getConfigTrace("Engine").getStep())

        // Switch to Wi-Fi, broadcast the connectivity change and idle the main looper; this
        // delivers the broadcast to the client, which then downloads the Wi-Fi-only config.
        onNetwork(NetworkCapabilities.TRANSPORT_WIFI)
        context.sendBroadcast(Intent("android.net.conn.CONNECTIVITY_CHANGE"))
        shadowOf(Looper.getMainLooper()).idle()
        client.waitState("Engine", 101, 1)
        assertTrue(stored(P, "plugin", "Engine@1").exists())
    }

    companion object {
        /**
         * Product id shared by every publish call and stored path in this class.
         */
        const val P = "config_update"
    }
}
