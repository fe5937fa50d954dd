package start;

import app.offline.ConfigManager;
import app.offline.DataRefreshManager;
import app.offline.DownloadQueryManager;
import app.offline.OfflineEngine;
import app.offline.OfflinePaths;
import app.offline.TranslateLanguageState;

import com.coloros.translate.engine.offline.DownloadManager;
import com.coloros.translate.engine.offline.OfflineDataManager;
import com.coloros.translate.engine.offline.OfflineEngineManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

import translate.util.AppVersionUtil;
import translate.util.TranslateThread;

/**
 * The offline part of the app: its process-wide state, its packages on disk and its thread.
 */
public final class Offline {

    private Offline() {
    }

    /**
     * Forgets what a start of the app earlier in this process set up; each test has a new
     * application with new folders. What an earlier test posted to the translate thread ends first.
     */
    public static void reset() throws InterruptedException {
        drain();
        OfflineEngine.engine = null;
        DownloadQueryManager.instance = null;
        OfflinePaths.baseDir = null;
        OfflinePaths.commonDir = null;
        OfflinePaths.offlineDir = null;
        OfflineEngineManager.instance = null;
        OfflineDataManager.instance = null;
        DownloadManager.instance = null;
        TranslateLanguageState.instance = null;
        ConfigManager.getInstance().init(RuntimeEnvironment.getApplication());
        DataRefreshManager.getInstance().refresh();
    }

    /** Puts the package on disk at this version, as an install leaves it. */
    public static File install(String code, int version) throws IOException {
        String reverse = code.substring(2) + code.substring(0, 2);
        for (String pair : new String[]{code, reverse}) {
            File model = new File(ConfigManager.getInstance().getModelDir(), pair + "/model.conf");
            model.getParentFile().mkdirs();
            Files.write(model.toPath(), (pair + " " + version + "\n").getBytes(StandardCharsets.UTF_8));
        }
        AppVersionUtil.saveVersion(RuntimeEnvironment.getApplication(), code, version);
        return new File(ConfigManager.getInstance().getLanguagePath(code), "model.conf");
    }

    /** Waits until the translate thread has run what is posted to it, and what that posts in turn. */
    public static void drain() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            CountDownLatch done = new CountDownLatch(1);
            TranslateThread.getHandler().post(done::countDown);
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("the translate thread is stuck");
            }
        }
    }
}
