/*
 * Tests DataCleaner's removal of overdue rows from a module's tables. checkOverdueData drops rows
 * older than 30 days from the realtime and core tables but leaves not-core rows. Those go under a
 * 7-day rule run when StatisticsReporter uploads the module, at most every 2 hours of clock time.
 * Rows are put straight into the module's store with event times set back by whole days.
 */
package tracker

import app.track.TrackContext
import app.track.TrackTestSupport
import app.track.TrackTestSupport.await
import app.track.TrackTestSupport.rows
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import com.heytap.nearx.track.internal.storage.data.TrackRealTimeBean
import database.DbStoreManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import stat.StatisticsReporter
import trackdata.TrackMetaBean
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DataCleanerTest {

    /**
     * Sets the event id, a sequence id made distinct per bean class ("old-TrackCoreAllNetBean") so
     * same-named rows in different tables don't clash, and a backdated time. For example, 31 days
     * is 31 × 86,400,000 = 2,678,400,000 ms before now; Int times Long is computed as Long.
     */
    private fun <T : TrackMetaBean> T.at(id: String, daysAgo: Int) = apply {
        eventId = id
        sequenceId = "$id-${javaClass.simpleName}"
        eventTime = System.currentTimeMillis() - daysAgo * 86_400_000L
    }

    /**
     * Event ids in row order, so the assertions compare ordered lists.
     */
    private fun ids(moduleId: Long, table: String) = rows(moduleId, table).map { it["event_id"] }

    @Test
    fun dropsOverdueRows() {
        TrackTestSupport.start()
        // this JVM's earlier tests may have run the 7-day check already
        DataCleaner::class.java.getDeclaredField("lastOverdueCheckTime").apply { isAccessible = true }.setLong(null, -1L)
        val moduleId = 9601L
        TrackContext.getInstance(moduleId)
        DbStoreManager.getInstance().getStore(moduleId).insertBeans(listOf(
            TrackRealTimeBean().at("old", 31), TrackCoreAllNetBean().at("old", 31), TrackCoreAllNetBean().at("new", 29),
            TrackNotCoreBean().at("old", 8), TrackNotCoreBean().at("new", 6)), null)
        // The check starts only once both not-core rows are visible.
        await { rows(moduleId, "track_not_core").size == 2 }

        // rows past the 30-day expiry go, but not-core ones wait for their own 7-day rule
        DataCleaner.checkOverdueData()
        // The 29-day core row stays and the 31-day one goes; the realtime table's only row, at 31
        // days, goes too.
        await { ids(moduleId, "track_core_all_net") == listOf("new") }
        assertEquals(emptyList<String>(), ids(moduleId, "track_realtime"))
        assertEquals(listOf("old", "new"), ids(moduleId, "track_not_core"))

        // the not-core upload first drops those older than 7 days (at most every 2 h)
        ShadowSystemClock.advanceBy(Duration.ofHours(3))
        // The clock was moved 3 h on, past the 2 h spacing, so this upload runs the 7-day sweep:
        // the 8-day not-core row goes and the 6-day one stays.
        StatisticsReporter.reportModules(listOf(moduleId))
        await { ids(moduleId, "track_not_core") == listOf("new") }
    }
}
