package app.track

import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.net.Uri
import android.os.Looper
import app.device.ProcessUtil
import com.heytap.nearx.track.AreaCode
import com.heytap.nearx.track.internal.storage.db.ConfigProvider
import com.heytap.nearx.track.internal.storage.db.DataProvider
import database.DbStoreManager
import manager.TrackDbManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import track.core.ModuleRegistry
import tracker.Environment
import java.lang.reflect.Modifier
import java.time.Duration

/** Starts the SDK as the host app does and reads what it stored. */
object TrackTestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    val buildInfo = object : BuildInfo {
        override fun getOpenId() = OpenId("udid-1", "vaid-1", "oaid-1")
        override fun getSSOID() = "sso-1"
        override fun getRegion() = "CN"
        override fun getClientId() = "client-1"
        override fun getLocalIdFromSD() = "local-1"
        override fun getAreaCode() = AreaCode.CN
    }

    /**
     * Enters [target] as the main process, which runs the providers, whatever process the caller
     * plays (all share one JVM here).
     */
    open class InMainProcess(private val target: ContentProvider) : ContentProvider() {
        override fun onCreate() = true.also { target.attachInfo(context, null) }
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = inMain { target.query(u, p, s, a, o) }
        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = inMain { target.update(u, v, s, a) }
        override fun insert(u: Uri, v: ContentValues?) = null
        override fun delete(u: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(u: Uri) = null

        protected fun <T> inMain(block: () -> T): T {
            val caller = ProcessUtil.cachedProcessName
            ProcessUtil.cachedProcessName = app.packageName
            try {
                return block()
            } finally {
                ProcessUtil.cachedProcessName = caller
            }
        }
    }

    class MainConfigProvider : InMainProcess(ConfigProvider())
    class MainDataProvider : InMainProcess(DataProvider())

    /**
     * Has the SDK start afresh, as in a new process (named [process]; "" finds it out): each test has a
     * new application with new folders, but this JVM keeps the stores and modules made for an earlier one.
     */
    fun newProcess(process: String = "") {
        ProcessUtil.cachedProcessName = process
        TrackSdk.initialized = false
        for (o in listOf(DbStoreManager.instance, TrackDbManager.instance, ModuleRegistry.instance)) {
            val fresh = o.javaClass.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
            o.javaClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }.forEach { it.isAccessible = true; it.set(o, it.get(fresh)) }
        }
    }

    /** Starts the SDK in the main process, or in the one named [process]. */
    fun start(
        process: String? = null,
        builder: TrackSdk.TrackConfig.TrackConfigBuilder = TrackSdk.TrackConfig.TrackConfigBuilder(),
        configProvider: Class<out ContentProvider> = MainConfigProvider::class.java
    ) {
        newProcess(process ?: app.packageName)
        if (process != null) {
            Robolectric.setupContentProvider(configProvider, "${app.packageName}.Track.ConfigProvider")
            Robolectric.setupContentProvider(MainDataProvider::class.java, "${app.packageName}.Track.DataProvider")
        }
        TrackSdk.init(app, builder.setEnv(Environment.TEST).setBuildInfo(buildInfo))
    }

    /**
     * Runs the main looper (and, with [moveClock], its delayed tasks) until [done], for at most 20 s of work.
     * Without moving the clock no 3-s fallback (DelayedTask) fires, so the answers a job waits for must come.
     */
    fun await(moveClock: Boolean = true, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            if (moveClock) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)) else shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Rows of [table] in track_db_<moduleId>, as column → value maps; none while it is not created. */
    fun rows(moduleId: Long, table: String): List<Map<String, String?>> {
        val file = app.getDatabasePath("track_db_$moduleId")
        if (!file.exists()) return emptyList()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            return try {
                db.rawQuery("SELECT * FROM $table ORDER BY _id", null).use { c ->
                    generateSequence { if (c.moveToNext()) c.columnNames.associateWith { c.getString(c.getColumnIndexOrThrow(it)) } else null }.toList()
                }
            } catch (e: SQLiteException) {
                emptyList()
            }
        }
    }
}
