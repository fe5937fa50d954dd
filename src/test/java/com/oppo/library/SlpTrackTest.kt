package com.oppo.library

import app.track.TrackTestSupport
import app.track.TrackTestSupport.await
import app.track.TrackTestSupport.rows
import app.track2.TrackEvent
import com.coloros.translate.engine.service.TranslateService
import com.oppo.library.track.SlpTrack
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlpTrackTest {
    @Test
    fun trackingGoesThroughSlpTrackIntoTheTrackingStore() {
        // The tracking SDK starts once a process; each test here runs in a new application.
        TrackTestSupport.newProcess()
        Robolectric.setupContentProvider(SlpLibraryProvider::class.java, "com.coloros.translate.engine.SlpLibraryProvider")
        Robolectric.buildService(TranslateService::class.java).get().onAuthCredentials("key", "token", "code")
        SlpTrack.create("job").add("k", "v")
        TrackEvent.flushAll()
        // The category names no number, so its module id is made from its name.
        val moduleId = "TRACK_APP_ID".hashCode().toLong() and 0xFFFFFFFFL
        val ours = { rows(moduleId, "track_core_all_net").filter { it["event_id"] == "key_job_DEFAULT" } }
        await { ours().isNotEmpty() }
        val row = ours().single()
        assertEquals(listOf("TRACK_APP_ID", "key_job_DEFAULT", "{\"base_version\":\"1.1.1220217164503-220217164503\",\"k\":\"v\"}"),
            listOf(row["event_type"], row["event_id"], row["event_info"]))
    }
}
