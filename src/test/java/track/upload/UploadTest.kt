package track.upload

import android.app.Activity
import app.track.TrackContext
import app.track.TrackTestSupport
import app.track.TrackTestSupport.await
import app.track.TrackTestSupport.rows
import app.track2.SimpleEvent
import app.track2.api.Trackable
import collector.CollectorServer
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import database.DbStoreManager
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stat.StatisticsReporter
import java.util.SimpleTimeZone
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UploadTest {
    private val server = CollectorServer()

    private val zone = TimeZone.getDefault()

    @After
    fun tearDown() {
        server.close()
        TimeZone.setDefault(zone)
    }

    /** A module whose config sends its uploads to the collector, which accepts them when [open]. */
    private fun module(id: Long, open: Boolean = true): TrackContext {
        if (open) server.open(id)
        return TrackContext.getInstance(id).also { it.updateModuleConfig(ModuleConfig(0, id, server.url, "store", "", ""), true) }
    }

    private fun tally(id: Long) = rows(id, "track_account").singleOrNull()
        ?.let { listOf(it["post_count"], it["success_request_count"], it["fail_request_count"]) }

    @Test
    fun goingToBackgroundUploadsStoredEvents() {
        // a zone west of UTC whose local midnight is still 61 minutes away (not a whole number of 2-h buckets)
        val before = System.currentTimeMillis()
        TimeZone.setDefault(SimpleTimeZone(-(before % 86_400_000L + 3_660_000L).toInt(), "West"))
        TrackTestSupport.start()
        SimpleEvent<Trackable>("10", "click").add("n", 1).track(module(9401L))
        SimpleEvent<Trackable>("10", "click").add("n", 2).track(module(9402L, open = false))
        await { rows(9401L, CORE).size == 1 && rows(9402L, CORE).size == 1 }

        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()

        // accepted rows leave the database; refused ones stay, with one more try counted
        await { rows(9401L, CORE).isEmpty() && rows(9402L, CORE).singleOrNull()?.get("upload_try_count") == "1" }
        val event = server.events(9401L).single()
        assertEquals("click", event.getString("\$eventId"))
        assertEquals("{\"n\":1}", event.getString("\$eventInfo"))
        await { tally(9401L) != null && tally(9402L) != null }
        assertEquals(listOf("1", "1", "0"), tally(9401L))
        assertEquals(listOf("0", "0", "1"), tally(9402L))
        assertTrue(rows(9402L, "track_account").single()["fail_request_reason"]!!.contains("unknown module 9402"))
        // the tally's bucket holds the upload time
        val bucket = rows(9401L, "track_account").single()
        assertTrue(bucket["start_time"]!!.toLong() <= System.currentTimeMillis() && bucket["end_time"]!!.toLong() > before)
    }

    @Test
    fun uploadsEndedTalliesAsEvents() {
        TrackTestSupport.start()
        val context = module(9403L)
        // a tally of a bucket that ended long ago, beside an event to upload
        DbStoreManager.getInstance().getStore(9403L).insertAccountData(TrackAccountData(1000L, 2000L, 5L, 1L, 2L, "timeout"))
        SimpleEvent<Trackable>("10", "click").track(context)
        await { rows(9403L, CORE).size == 1 }

        StatisticsReporter.reportModules(listOf(9403L))
        // after the upload the ended tally is taken out and recorded as event 01_0000
        await { rows(9403L, CORE).singleOrNull()?.get("event_type") == "01_0000" }
        StatisticsReporter.reportModules(listOf(9403L))
        await { server.events(9403L).size == 2 }

        val report = server.events(9403L)[1]
        assertEquals("01_0000_02", report.getString("\$eventId"))
        val info = JSONObject(report.getString("\$eventInfo"))
        assertEquals(listOf(1000L, 2000L, 5L, 1L, 2L), listOf("startTime", "endTime", "postCount", "successRequestCount", "failRequestCount").map { info.getLong("$$it") })
        assertEquals("timeout", info.getString("\$failRequestReason"))
        // the two uploads add up in the current bucket's tally, which stays until the bucket ends
        await { tally(9403L) == listOf("2", "2", "0") }
    }

    companion object {
        const val CORE = "track_core_all_net"
    }
}
