/*
 * Starts the SDK as a secondary ":remote" process, so the data store and module config storage are
 * proxies that reach the main process through content providers. call turns each callback API into
 * a plain return value by pumping the looper until the callback has fired. The first test inserts,
 * reads, updates, expires and removes event rows and takes out account rows, checking the real
 * database files between steps. The second stores a module config and module id and reads them
 * back.
 */
package app.track.provider

import android.content.ContentValues
import android.net.Uri
import app.track.TrackTestSupport
import app.track.TrackTestSupport.app
import app.track.TrackTestSupport.await
import app.track.TrackTestSupport.rows
import com.heytap.nearx.track.internal.storage.data.ModuleConfig
import com.heytap.nearx.track.internal.storage.data.ModuleIdData
import com.heytap.nearx.track.internal.storage.data.TrackAccountData
import com.heytap.nearx.track.internal.storage.data.TrackCoreAllNetBean
import com.heytap.nearx.track.internal.storage.data.TrackNotCoreBean
import database.DbStoreManager
import manager.TrackDbManager
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A process other than the main one reaches the main process's stores through the two providers. */
@RunWith(RobolectricTestRunner::class)
class TrackBridgeTest {

    /**
     * Runs before each test so every test begins with fresh stores in the secondary process.
     */
    @Before
    fun startInSecondProcess() = TrackTestSupport.start("${app.packageName}:remote")

    /** Tests after this one in the JVM are not in the second process. */
    @After
    fun leaveSecondProcess() = TrackTestSupport.newProcess()

    /**
     * The callback may fire on a later looper turn, so await keeps idling until result is set; a
     * failure stored in the Result is rethrown by getOrThrow.
     */
    private fun <T> call(request: ((T) -> Unit) -> Unit): T {
        var result: Result<T>? = null
        request { result = Result.success(it) }
        await { result != null }
        return result!!.getOrThrow()
    }

    private fun core(seq: String, time: Long) = TrackCoreAllNetBean(0, "2", "e_$seq", time, 3, "1.2", "WIFI", seq, 0, "session", "{\"k\":1}", "{\"x\":2}")

    @Test
    fun eventRowsAndTalliesGoThroughDataProvider() {
        val store = DbStoreManager.getInstance().getDataStore(9101L)
        // Outside the main process the store is the process-IO proxy, not a direct database store.
        assertTrue(store is TrackDataDbProcessIOProxy)
        val now = System.currentTimeMillis()
        val old = core("old", now - 120_000)
        val fresh = core("new", now)
        val notCore = TrackNotCoreBean(0, "2", "nc", now - 120_000, 1, "1.2", "WIFI", "nc", 0, "s", "{}", "")

        assertEquals(3, call<Int> { store.insertTrackMetaBeanList(listOf(old, fresh, notCore), it) })
        val read = call<List<TrackCoreAllNetBean>> { store.queryTrackMetaBeanList(0, 10, TrackCoreAllNetBean::class.java, it) }
        // Only the two core beans come back for this type; ids are zeroed because the database
        // assigns them.
        assertEquals(listOf(old, fresh), read.map { it.copy(_id = 0) })

        call<Int> { store.updateUploadtryCount(listOf(read[1]), it) }
        // Only read[1] ("new") was updated, so its upload_try_count goes from 0 to 1.
        assertEquals(listOf("0", "1"), rows(9101L, "track_core_all_net").map { it["upload_try_count"] })

        // With a 60 s limit only "old" (120 s old) is overdue among the core rows, so one row is
        // cleared.
        assertEquals(1, call<Int> { store.clearOverdueData(60_000, it) })
        assertEquals(listOf("new"), rows(9101L, "track_core_all_net").map { it["sequence_id"] })
        // The not-core row is just as old but stays.
        assertEquals(1, rows(9101L, "track_not_core").size)

        call<Int> { store.removeTrackMetaBeanList(listOf(fresh), it) }
        assertEquals(0, rows(9101L, "track_core_all_net").size)

        // This call has no callback, so the test waits until the row shows up in the file.
        store.insertOrUpdateAccount(TrackAccountData(0, 0, 1000, 5, 1, 0, "timeout"))
        await { rows(9101L, "track_account").size == 1 }
        val taken = call<List<TrackAccountData>> { store.takeoutAccountToUpload(10, it) }
        assertEquals(listOf(TrackAccountData(0, 0, 1000, 5, 1, 0, "timeout")), taken.map { it.copy(_id = 0) })
        // A second takeout returns nothing, so taken account rows are not handed out again.
        assertEquals(emptyList<TrackAccountData>(), call<List<TrackAccountData>> { store.takeoutAccountToUpload(10, it) })

        // closing the module's store keeps its rows
        app.contentResolver.update(Uri.parse("content://${app.packageName}.Track.DataProvider/9101/close"), ContentValues(), null, null)
        // The store still serves calls after the close, and the not-core row is still there.
        call<Int> { store.updateUploadtryCount(listOf(notCore), it) }
        assertEquals(1, rows(9101L, "track_not_core").size)
    }

    @Test
    fun moduleConfigsGoThroughConfigProvider() {
        val configs = TrackDbManager.getInstance().getModuleConfigStorage()
        assertTrue(configs is ModuleConfigProvider)
        val config = ModuleConfig(0, 9102L, "http://127.0.0.1:1/upload", "store", "{\"h\":1}", "{\"e\":2}")

        call<Unit> { done -> configs.insertModuleConfig(config) { done(Unit) } }
        // The stored config matches field for field once the database-assigned id is zeroed.
        assertEquals(config, call<ModuleConfig?> { configs.queryModuleConfig(9102L, it) }?.copy(_id = 0))

        call<Unit> { done -> configs.insertModuleIdData(ModuleIdData(moduleId = 9102L)) { done(Unit) } }
        assertTrue(call<Set<Long>?> { configs.queryModuleIds(it) }!!.contains(9102L))
    }
}
