/*
 * Each test resets the offline start-up state, points the update URL property at a local
 * UpdateServer fed from the offered map, and starts TranslateService under Robolectric before
 * checking the engine. At start-up the app loads the packages already on disk, clears package
 * folders that have no model and runs the update check. An older installed version makes that
 * check start OfflineDownloadService, which the tests then run by hand. The download tests poll
 * with short sleeps while idling the main looper until the service's work finishes.
 */
package app.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.coloros.translate.engine.common.net.HttpClientHelper;
import com.coloros.translate.engine.offline.OfflineDownloadService;
import com.coloros.translate.engine.service.TranslateService;
import com.oppo.library.mt.Language;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import offline.OfflineTranslateEngine;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import provider.OfflineEngineProvider;
import start.Offline;
import translate.util.AppVersionUtil;
import update.UpdateServer;

/** The offline engine as the app's start sets it up: its paths, the update check and the model download. */
@RunWith(RobolectricTestRunner.class)
public class OfflineEngineTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Maps package names to the version the server offers. It is a mutable, ordered copy because
     * tests replace and reorder its entries after the server is built on it.
     */
    private final Map<String, Integer> offered = new LinkedHashMap<>(Collections.singletonMap("zhen", 2));
    private final UpdateServer server = new UpdateServer(offered);
    /**
     * Kept so tearDown can destroy the service when a test has started it.
     */
    private ServiceController<TranslateService> controller;

    @Before
    public void setUp() throws Exception {
        Offline.reset();
        // start returns the server's address, which the app reads from this property.
        System.setProperty("offline.update.url", server.start());
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.destroy();
        }
        server.shutdown();
        System.clearProperty("offline.update.url");
    }

    private void startApp() throws InterruptedException {
        controller = Robolectric.buildService(TranslateService.class).create();
        // Called right after create so the checks below run once the queued start-up work has
        // finished.
        Offline.drain();
    }

    @Test
    public void startLoadsThePackagesOnDiskAndAnswersPathQueries() throws Exception {
        Offline.install("zhen", 2);
        // A zhja package folder holding only a dictionary file and no model.
        File leftover = new File(ConfigManager.getInstance().getLanguagePath("zhja"));
        leftover.mkdirs();
        new File(leftover, "dict.bin").createNewFile();
        startApp();
        assertTrue(OfflinePaths.getBaseDir().endsWith(".data/ziyan/"));
        assertEquals(OfflinePaths.getBaseDir() + "common", OfflinePaths.getCommonDir());
        assertTrue(OfflinePaths.isLanguagePairSupported(Language.CHINESE, Language.ENGLISH));
        assertTrue(OfflinePaths.isLanguagePairSupported(Language.ENGLISH, Language.CHINESE));
        assertFalse(OfflinePaths.isLanguagePairSupported(Language.CHINESE, Language.JAPANESE));
        // A missing target language gives false.
        assertFalse(OfflinePaths.isLanguagePairSupported(Language.ENGLISH, null));
        // A package folder left without its model is cleared at start; the installed one stays loaded.
        assertFalse(leftover.exists());
        assertNotNull(OfflineEngine.engine.getModel("zhen"));
        OfflineTranslateEngine engine = OfflineEngineProvider.getEngine(app);
        assertTrue(engine.existsOfflinePackage("zh-CHS", "en"));
        assertFalse(engine.existsOfflinePackage("ja", "zh"));
        // An up-to-date package starts no download.
        assertNull(shadowOf(app).getNextStartedService());
        // The service started again in the same process loads the packages again.
        controller.destroy();
        // Before restarting, the previous service is destroyed so its packages must be loaded
        // afresh.
        startApp();
        assertNotNull(OfflineEngine.engine.getModel("zhen"));
    }

    @Test
    public void theUpdateQueryBodyGoesOutAsUtf8() throws Exception {
        try (MockWebServer query = new MockWebServer()) {
            query.enqueue(new MockResponse().setBody("{}"));
            // Port 0 lets the system pick a free port on the loopback address.
            query.start(InetAddress.getByName("127.0.0.1"), 0);
            // The non-ASCII characters show whether the body is encoded as UTF-8 on the wire.
            String body = "{\"mode\":\"测试机\"}";
            assertEquals("{}", HttpClientHelper.getInstance().post(new HashMap<>(), query.url("/").toString(), body));
            assertEquals(body, query.takeRequest().getBody().readUtf8());
        }
    }

    @Test
    public void updateCheckStartsTheDownloadOfAnOlderPackage() throws Exception {
        Offline.install("zhen", 1);
        startApp();
        // The installed version 1 is older than the offered 2, so the check records 2 and starts
        // the download service.
        assertEquals(2, DownloadQueryManager.instance.remoteVersion);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OfflineDownloadService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void downloadServiceInstallsTheNewerPackage() throws Exception {
        File model = Offline.install("zhen", 1);
        startApp();
        ServiceController<OfflineDownloadService> download = Robolectric
                .buildService(OfflineDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms, about 5 seconds, idling the main looper on each pass so
        // main-thread work such as the toast runs.
        for (int i = 0; i < 100 && AppVersionUtil.getVersion(app, "zhen") != 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, AppVersionUtil.getVersion(app, "zhen"));
        // The installed model file now holds the new package's contents.
        assertEquals("zhen 2\n", new String(Files.readAllBytes(model.toPath())));
        assertTrue(new File(ConfigManager.getInstance().getLanguagePath("enzh"), "model.conf").isFile());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("zhen"));
        assertTrue(shadowOf(download.get()).isStoppedBySelf());
        Offline.drain();
        // After the pending work drains, the download cache directory is left empty.
        assertEquals(0, new File(ConfigManager.getInstance().getCacheDir()).list().length);
        assertTrue(OfflinePaths.isLanguagePairDownloaded(Language.ENGLISH, Language.CHINESE));
    }

    @Test
    public void aFailedDownloadGoesOnToTheNextPackage() throws Exception {
        offered.clear();
        offered.put("zhja", 2);
        // Insertion order puts zhja ahead of zhen in the offer.
        offered.put("zhen", 2);
        Offline.install("zhja", 1);
        Offline.install("zhen", 1);
        startApp();
        // The archive offered for zhja is gone by the time it is fetched.
        offered.put("zhja", 3);
        ServiceController<OfflineDownloadService> download = Robolectric
                .buildService(OfflineDownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Polls until the service stops itself, with the same limits as the loop above.
        for (int i = 0; i < 100 && !shadowOf(download.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(download.get()).isStoppedBySelf());
        // zhja stays at version 1 after its failed fetch, while zhen still reaches version 2.
        assertEquals(1, AppVersionUtil.getVersion(app, "zhja"));
        assertEquals(2, AppVersionUtil.getVersion(app, "zhen"));
    }
}
