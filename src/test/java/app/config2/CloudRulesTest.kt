/*
 * Runs the tracking SDK against local config and collector servers to check that cloud-published
 * rules for one module decide where its events end up. Before the SDK starts, the config server
 * publishes a black list, an event rule and two empty configs. System properties then point cloud
 * config at that server with its signing key. Three events are tracked, and the test waits for the
 * realtime upload and the stored rows before comparing them.
 */
package app.config2

import app.track.TrackContext
import app.track.TrackTestSupport
import app.track.TrackTestSupport.await
import app.track.TrackTestSupport.rows
import app.track2.SimpleEvent
import app.track2.api.Trackable
import collector.CollectorServer
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import configserver.ConfigServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CloudRulesTest {
    private val configs = ConfigServer()
    private val collector = CollectorServer()

    @After
    fun tearDown() {
        // Both properties are process-wide, so they are cleared after each run to keep them from
        // reaching other tests.
        System.clearProperty("track.cloudconfig.url")
        System.clearProperty("cloudconfig.test.signature.key")
        configs.close()
        collector.close()
    }

    @Test
    fun cloudRulesDecideWhatIsStoredAndHow() {
        val id = 9701L
        // the module's black list drops "ad" on every operator; its event rule makes "pay" realtime
        configs.publish("compass_$id", "BUSINESS_${id}_BanList", 1, 1, """[{"data1":"10","data2":"ad","data3":""}]""".toByteArray())
        configs.publish("compass_$id", "BUSINESS_${id}_EventRule", 1, 1, """[{"data1":"10","data2":"pay","data3":"0"}]""".toByteArray())
        // The global config and the module's white list are published as empty arrays.
        listOf("TrackGlobalConfig2", "BUSINESS_${id}_WHITE").forEach { configs.publish("compass_$id", it, 1, 1, "[]".toByteArray()) }
        TrackTestSupport.start()
        // the SDK's own config (shared by this JVM's tests) keeps its bundled source
        SDKConfigService.instance
        System.setProperty("track.cloudconfig.url", configs.checkUrl)
        System.setProperty("cloudconfig.test.signature.key", configs.publicKey)
        collector.open(id)
        // The module config points uploads at the collector's URL.
        val context = TrackContext.getInstance(id).apply { updateModuleConfig(ModuleConfig(0, id, collector.url, "", "", ""), true) }

        // All three events share the group "10" that the black list and the event rule name in
        // data1.
        listOf("ad", "pay", "click").forEach { SimpleEvent<Trackable>("10", it).track(context) }

        // the realtime event goes out at once; the others wait in their tables
        await(false) { collector.events(id).isNotEmpty() && rows(id, "track_core_all_net").isNotEmpty() }
        assertEquals(listOf("pay"), collector.events(id).map { it.getString("\$eventId") })
        // Once the realtime table is empty, only click sits in the core table: ad was dropped and
        // pay was not kept there.
        await(false) { rows(id, "track_realtime").isEmpty() }
        assertEquals(listOf("click"), rows(id, "track_core_all_net").map { it["event_id"] })
    }
}
