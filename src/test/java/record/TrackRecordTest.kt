/*
 * Records three kinds of tracking events for module 9001 and reads back the stored rows. A simple
 * event is stored on its own, repeated accumulated events merge into one row with a count after
 * flushAll, and a duration event measures from start() to flush(). TrackTestSupport starts the
 * tracking stack and supplies await and rows for polling the store.
 */
package record

import android.os.SystemClock
import app.track.TrackContext
import app.track.TrackTestSupport
import app.track.TrackTestSupport.await
import app.track.TrackTestSupport.rows
import app.track2.BaseEvent
import app.track2.SimpleEvent
import app.track2.TrackEvent
import app.track2.api.Recordable
import app.track2.api.Trackable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import track.core.SessionIdHelper

@RunWith(RobolectricTestRunner::class)
class TrackRecordTest {

    @Test
    fun recordsSimpleAccumulatedAndDurationEvents() {
        TrackTestSupport.start()
        val context = TrackContext.getInstance(9001L)

        // The null-valued key is expected to be left out of event_info.
        val click = SimpleEvent<Trackable>("10", "click").add("page", "home").add("none", null)
        click.track(context)
        // Added after track, so it is not expected in the stored row.
        click.add("later", 1)
        repeat(3) { TrackEvent<Trackable>("10", "show").add("item", 7).track(context) }
        val duration = BaseEvent<Recordable>("10", "stay")
        duration.start()

        // Only the simple event is stored before flushAll; the three shows are still waiting.
        await { rows(9001L, "track_core_all_net").size == 1 }
        TrackEvent.flushAll()
        // Sleeps 1.5 s so that the stored $duration is at least 1500 ms.
        SystemClock.sleep(1500)
        duration.put("page", "home")
        duration.flush(context)
        await { rows(9001L, "track_core_all_net").size == 3 }

        val stored = rows(9001L, "track_core_all_net").associateBy { it["event_id"] }
        val simple = stored.getValue("click")
        assertEquals("10", simple["event_type"])
        assertEquals("{\"page\":\"home\"}", simple["event_info"])
        assertEquals("1", simple["event_count"])
        assertEquals(SessionIdHelper.getSessionId(), simple["session_id"])
        // A new row has not yet been tried for upload.
        assertEquals("0", simple["upload_try_count"])
        assertEquals("3", stored.getValue("show")["event_count"])
        assertTrue(JSONObject(stored.getValue("stay")["event_info"]!!).getLong("\$duration") >= 1500)
    }
}
