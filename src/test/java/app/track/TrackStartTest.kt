package app.track

import android.content.ContentValues
import android.net.Uri
import app.config.GlobalConfig
import app.track.TrackTestSupport.app
import app.track.TrackTestSupport.await
import com.heytap.nearx.track.AreaCode
import com.heytap.nearx.track.internal.cloudctrl.SDKConfigService
import com.heytap.nearx.track.internal.storage.db.ConfigProvider
import log.LogLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import track.core.TrackConfig
import tracker.Environment

@RunWith(RobolectricTestRunner::class)
class TrackStartTest {

    /** Tests after these in the JVM are not in the second process. */
    @After
    fun leaveSecondProcess() = TrackTestSupport.newProcess()

    private fun config() = TrackSdk.TrackConfig.TrackConfigBuilder()
        .setLogLevel(LogLevel.LEVEL_INFO).setTimeout(7000).setTriggerStrategy(TriggerStrategy(200_000L, 40))

    @Test
    fun startsInTheMainProcess() {
        TrackTestSupport.start(builder = config())

        assertEquals(7000, TrackConfig.timeout)
        assertNotNull(TrackSdk.getLogger())
        // The app's trigger strategy overrides the cloud upload trigger once the SDK config answers.
        // a new service, as in a new process: this JVM's shared one may have been set up by an earlier test
        val service = SDKConfigService::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        await { service.uploadIntervalCount == 40 }
        assertEquals(200_000L, service.uploadIntervalTime)
    }

    /** Records the main process's settings right after its ConfigProvider started the SDK. */
    class MainProcessSide : TrackTestSupport.InMainProcess(ConfigProvider()) {
        companion object {
            var seen: List<Any?> = emptyList()
        }

        override fun update(u: Uri, v: ContentValues?, s: String?, a: Array<String>?) = super.update(u, v, s, a).also {
            val info = GlobalConfig.getBuildInfo()!!
            seen = listOf(TrackConfig.environment, TrackConfig.timeout, TrackConfig.uploadTrigger?.uploadIntervalCount(),
                TrackConfig.uploadTrigger?.uploadIntervalTime(), info.getClientId(), info.getOpenId(), info.getAreaCode(), TrackSdk.initialized)
        }
    }

    @Test
    fun startsASecondProcessThroughConfigProvider() {
        TrackTestSupport.start("${app.packageName}:push", config(), MainProcessSide::class.java)

        assertEquals(listOf(Environment.TEST, 7000, 40, 200_000L, "client-1", OpenId("udid-1", "vaid-1", "oaid-1"), AreaCode.CN, true), MainProcessSide.seen)
    }
}
