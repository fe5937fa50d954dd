/*
 * Tests the tracker when the only activity goes to background (pause, then stop) and comes back.
 * ActivityStateMonitor clears the current screen and sets isBackground, a TrackEvent's row reaches
 * track_core_all_net, and a later activity brings a new session id. Each test calls
 * TrackTestSupport.start and uses its own module id so rows of different tests don't mix. Rows are
 * written off the test thread, so checks poll with await.
 */
package tracker

import android.app.Activity
import app.track.TrackContext
import app.track.TrackTestSupport
import app.track.TrackTestSupport.await
import app.track.TrackTestSupport.rows
import app.track2.SimpleEvent
import app.track2.TrackEvent
import app.track2.api.Trackable
import monitor.ActivityStateMonitor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import track.core.SessionIdHelper

@RunWith(RobolectricTestRunner::class)
class ActivityLifecycleTrackerTest {

    @Test
    fun goingToBackgroundFlushesAccumulatedEvents() {
        TrackTestSupport.start()
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(Activity::class.java.name, ActivityStateMonitor.currentScreen)

        // Tracked before the stop; the test expects its row in module 9301's core table once the
        // page is in background.
        TrackEvent<Trackable>("20", "acc").add("a", 1).track(TrackContext.getInstance(9301L))
        page.pause().stop()

        assertNull(ActivityStateMonitor.currentScreen)
        assertTrue(ActivityStateMonitor.isBackground)
        await { rows(9301L, "track_core_all_net").size == 1 }
    }

    @Test
    fun returningFromBackgroundStartsANewSession() {
        TrackTestSupport.start()
        val context = TrackContext.getInstance(9302L)
        SimpleEvent<Trackable>("20", "before").track(context)
        await { rows(9302L, "track_core_all_net").size == 1 }

        Robolectric.buildActivity(Activity::class.java).setup().pause().stop()
        // A new activity set up after the stop counts as a return from background, so the next
        // event takes a new session.
        val page = Robolectric.buildActivity(Activity::class.java).setup()
        SimpleEvent<Trackable>("20", "after").track(context)
        await { rows(9302L, "track_core_all_net").size == 2 }
        page.pause().stop()

        // Destructuring relies on rows listing the earlier event first; the later row must carry
        // the session id now current.
        val (before, after) = rows(9302L, "track_core_all_net").map { it["session_id"] }
        assertNotEquals(before, after)
        assertEquals(SessionIdHelper.getSessionId(), after)
    }
}
