package health

import app.track.TrackContext
import app.track.TrackTestSupport
import app.track.TrackTestSupport.await
import database.DbStoreManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HealthCheckerTest {

    /** What the module's health checker answers to an upload of [count] events to a cloud host. */
    private fun allows(moduleId: Long, count: Int): Boolean {
        var answer: Boolean? = null
        TrackContext.getInstance(moduleId).healthChecker.checkLimit(count, "collector.test") { answer = it }
        await(false) { answer != null }
        return answer!!
    }

    @Test
    fun limitsUploadsByHealthState() {
        TrackTestSupport.start()
        val minute = 60_000L
        val now = System.currentTimeMillis()
        // found in serious trouble a moment ago (kept across a restart): waits out the retry interval
        DbStoreManager.getStorage().putString("health_check_cache_9501", JSONObject().put("health_level", 2).put("lastCheckTime", now).toString())
        assertEquals(false, allows(9501L, 1))

        // a module not seen before is rated healthy, and the rating is kept
        assertEquals(true, allows(9502L, 1000))
        assertEquals(0, JSONObject(DbStoreManager.getStorage().getString("health_check_cache_9502", null)!!).getInt("health_level"))

        // 6 min after trouble: one started 5-min window past the retry interval allows 100 events
        TrackContext.getInstance(9503L).healthChecker.updateState(HealthChecker.HealthState(HealthLevel.SERIOUS, now - 6 * minute))
        assertEquals(listOf(true, false, true), listOf(60, 50, 40).map { allows(9503L, it) })

        // past the trouble's expiry the module is healthy again
        TrackContext.getInstance(9504L).healthChecker.updateState(HealthChecker.HealthState(HealthLevel.BLOCK, now - 26 * minute))
        assertEquals(listOf(true, true), listOf(1000, 1000).map { allows(9504L, it) })
    }
}
