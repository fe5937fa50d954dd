/*
 * Drives the CloudConfig client under Robolectric through five behaviours: one client per product
 * id, import of a signed local asset at start, reads through a typed service interface, per-config
 * state, and error and statistics reporting. setUp clears the shared ccMap of clients, sets the
 * test signature key property to the key the asset import is checked against, and clears the
 * update URL property, so each test builds a fresh client. Tests poll with waitFor until the
 * client reports it is initialised before they check results.
 */
package cloudconfig2

import android.content.Context
import org.robolectric.RuntimeEnvironment
import annotations.DataField
import api.ExceptionHandler
import api.ServiceSettings
import api.StatisticHandler
import app.call.Call
import app.net.Body
import app.net.QueryMap
import com.heytap.nearx.cloudconfig.Env
import network.NetworkCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
class CloudConfigTest {

    /**
     * Row type for the config: DataField indexes 1 and 2 bind the key and value of each entry.
     */
    class Entry {
        @DataField(index = 1)
        var key: String? = null

        @DataField(index = 2)
        var value: String? = null
    }

    /**
     * Service built by client.create. readsConfigsThroughTypedService expects an empty body to
     * return every entry, a query map to select by key, and a body of entries to select the
     * entries with those keys.
     */
    interface GlobalApi {
        fun postGlobalConfigs(@Body configs: List<Entry>): Call<List<Entry>>

        fun query(@QueryMap params: Map<String, String>): Call<List<Entry>>
    }

    private val context: Context = RuntimeEnvironment.getApplication()

    private val settings = object : ServiceSettings {
        // Every service maps to CONFIG with no version, so GlobalApi reads TrackGlobalConfig2.
        override fun getConfigKey(service: Class<*>): Pair<String, Int?> = CONFIG to null
    }

    @Before
    fun setUp() {
        CloudConfig.ccMap.clear()
        System.setProperty("cloudconfig.test.signature.key", ASSET_KEY)
        System.clearProperty("cloudconfig.test.url")
    }

    private fun builder(productId: String = "50351") = CloudConfig.Builder()
        .setEnv(Env.TEST)
        .setProductId(productId)
        .setLocalConfigs(ASSET)
        .setServices(settings, GlobalApi::class.java)

    /**
     * Captures only a value delivered before subscribeOnce returns; a later delivery leaves null,
     * which the !! at each call site turns into a NullPointerException.
     */
    private fun <T> first(call: Call<T>): T? {
        var result: T? = null
        call.subscribeOnce { result = it }
        return result
    }

    @Test
    fun buildsOneClientPerProductAndRejectsBlankId() {
        // A blank id is rejected at build with IllegalArgumentException.
        val error = runCatching { CloudConfig.Builder().setProductId(" ").build(context) }.exceptionOrNull()
        assertTrue(error is IllegalArgumentException)

        val client = builder("p1").build(context)
        // A second build for p1 returns the same instance, which is why setUp clears ccMap.
        assertSame(client, builder("p1").build(context))
        assertTrue(client.isDebug())
        // Before any update, the version half of the config key is 0.
        assertEquals("p1" to 0, client.getConfigKey())
        waitFor("init") { client.isInitialized() }
    }

    @Test
    fun importsSignedAssetConfigsAtStart() {
        val client = builder().build(context)
        // Storage layout is cloudconfig/<env>/<product>/database/<code>@<version>, with env test
        // here.
        val stored = File(context.filesDir, "cloudconfig/test/50351/database/$CONFIG@1")
        waitFor("asset import") { client.isInitialized() }
        assertTrue(stored.exists())
        assertEquals(1, client.getConfigTrace(CONFIG).getConfigVersion())
        assertEquals(stored.path, client.getConfigTrace(CONFIG).getConfigPath())

        // a package whose signature does not match the key is not imported
        CloudConfig.ccMap.clear()
        // A fresh 256-bit EC key pair whose encoded public key is hex-encoded at two lowercase
        // digits per byte, the same form as ASSET_KEY, so the asset's signature cannot match it.
        val other = KeyPairGenerator.getInstance("EC").apply { initialize(256) }.generateKeyPair()
        System.setProperty("cloudconfig.test.signature.key", other.public.encoded.joinToString("") { "%02x".format(it) })
        // A different product id gives a separate storage directory, so the earlier import cannot
        // satisfy the check.
        val rejected = builder("compass_50351").build(context)
        waitFor("init") { rejected.isInitialized() }
        assertFalse(File(context.filesDir, "cloudconfig/test/compass_50351/database/$CONFIG@1").exists())
        assertEquals(0, rejected.getConfigTrace(CONFIG).getConfigVersion())
    }

    @Test
    fun readsConfigsThroughTypedService() {
        val client = builder().build(context)
        waitFor("init") { client.isInitialized() }
        val api = client.create(GlobalApi::class.java)

        val all = first(api.postGlobalConfigs(emptyList()))!!
        // The asset holds eight entries, and an empty body returns all of them.
        assertEquals(8, all.size)
        assertEquals("100", all.single { it.key == "uploadIntervalCount" }.value)

        val one = first(api.query(mapOf("key" to "cwrTimeout")))!!
        assertEquals(listOf("10000"), one.map { it.value })
        val body = first(api.postGlobalConfigs(listOf(Entry().apply { key = "expirationDate" })))!!
        assertEquals(listOf("30"), body.map { it.value })
    }

    @Test
    fun keepsStatePerConfigAndNotifiesSubscribers() {
        val offline = object : NetworkCallback {
            override fun isNetworkAvailable() = false
        }
        // setLocalConfigs() with no arguments supplies no asset and the callback reports no
        // network, so the config has no data and no way to fetch it.
        val client = builder("compass_7").setLocalConfigs().setNetworkCallback(offline).build(context)
        waitFor("init") { client.isInitialized() }
        val trace = client.getConfigTrace(CONFIG)
        // State 0 is the starting state, before any read.
        assertEquals(0, trace.getState())

        // the first read of a config with no data asks for it; offline that fails at once
        val emitted = mutableListOf<List<Entry>>()
        client.create(GlobalApi::class.java).postGlobalConfigs(emptyList()).subscribe { emitted.add(it) }
        assertEquals(listOf(emptyList<Entry>()), emitted)
        assertEquals(200, trace.getState())
        // The pair of state 200 and step -4 matches what ConfigUpdateTest shows for a check
        // skipped offline.
        assertEquals(-4, trace.getStep())

        // each later state change reaches the subscriber through the config's provider
        client.refreshConfig(CONFIG)
        assertEquals(2, emitted.size)
    }

    @Test
    fun reportsErrorsAndStatistics() {
        val errors = mutableListOf<String>()
        val events = mutableListOf<String>()
        // The asset path does not exist, so start-up reports exactly one FileNotFoundException
        // through the handler.
        val client = builder().setLocalConfigs("track_default/absent.zip").apply {
            exceptionHandler = object : ExceptionHandler {
                override fun reportException(msg: String, throwable: Throwable) {
                    errors.add(throwable.javaClass.simpleName)
                }
            }
            statisticHandler = object : StatisticHandler {
                override fun track(context: Context, appId: Int, categoryId: String, eventId: String, map: Map<String, String>) {
                    events.add("$appId/$categoryId/$eventId/$map")
                }
            }
        }.build(context)
        waitFor("init") { client.isInitialized() }
        assertEquals(listOf("FileNotFoundException"), errors)

        client.trackEvent(context, "10010", "10011", mapOf("k" to "v"))
        // The handler receives appId 20246, which the test never passes, so the client supplies
        // it; the category id, event id and map pass through unchanged.
        assertEquals(listOf("20246/10010/10011/{k=v}"), events)
    }

    companion object {
        /**
         * Polls every 20 ms and throws IllegalStateException from check once 10 seconds pass. The
         * condition is tested first, so a condition that is already true returns at once.
         */
        fun waitFor(what: String, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
                Thread.sleep(20)
            }
        }

        const val CONFIG = "TrackGlobalConfig2"
        const val ASSET = "track_default/50351_TrackGlobalConfig2.zip"
        const val ASSET_KEY = "3059301306072a8648ce3d020106082a8648ce3d030107034200047416ad2ef141ec6df8670f232c6b5330b96dae7125e148be219c0f89124c9237027d565af3bbe92a70a0cd825ef141b97ef1bfc7d69c8584e8f6a091fc39694a"
    }
}
