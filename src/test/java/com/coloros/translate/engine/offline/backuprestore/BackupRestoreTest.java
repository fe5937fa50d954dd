/*
 * Tests that run the offline package backup and restore plugins through PluginHost, with a
 * temporary folder as the backup host. The backup test installs a package, adds an unrelated file
 * and checks where the copies land under TranslationService/AndroidData. The restore test seeds
 * that same layout, plus app data that must survive, and checks both what comes back and what
 * goes. The last test restores from an empty host folder. Every test starts from Offline.reset(),
 * so no installed package carries over between tests.
 */
package com.coloros.translate.engine.offline.backuprestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import app.offline.ConfigManager;
import app.offline.FileUtils;
import app.offline.OfflinePaths;

import com.oplus.backup.sdk.host.PluginHost;
import com.oplus.backup.sdk.host.listener.ProgressHelper;
import com.oppo.library.mt.Language;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Offline;

/** The backup host runs the app's plugins over its offline packages. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * A fresh folder for each test; its root path is the location handed to PluginHost for both
     * backup and restore.
     */
    @Rule
    public final TemporaryFolder host = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws InterruptedException {
        Offline.reset();
    }

    private static void write(File file, String text) throws Exception {
        // Creates any missing parent folders so nested paths such as notes/list.txt can be written
        // in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Walks dir recursively and returns the first path whose string ends with tail, throwing
     * AssertionError to fail the test when none matches; try-with-resources closes the stream,
     * which Files.walk keeps open on directory handles.
     */
    private static File find(File dir, String tail) throws Exception {
        try (Stream<Path> paths = Files.walk(dir.toPath())) {
            return paths.filter(p -> p.toString().endsWith(tail)).findFirst().orElseThrow(AssertionError::new).toFile();
        }
    }

    /**
     * A finished run reports BR_RESULT 1 and a COMPLETED_COUNT of exactly 1.
     */
    private static void assertDone(Bundle result) {
        assertEquals(1, result.getInt(ProgressHelper.BR_RESULT));
        assertEquals(1, result.getInt(ProgressHelper.COMPLETED_COUNT));
    }

    @Test
    public void backupCopiesTheOfflinePackages() throws Exception {
        // Installing zhen at version 3 is expected to leave model.conf files for both zhen and
        // enzh, each holding its name and 3.
        Offline.install("zhen", 3);
        // The notes subfolder sits outside the offline folder, so after backup the file is
        // expected directly at data/list.txt, without notes/.
        write(new File(FileUtils.getAppFilesDir(), "notes/list.txt"), "list");
        Bundle result = PluginHost.backup(app, new OfflinePackageBackPlugin(), host.getRoot().getPath());
        assertDone(result);
        File data = new File(host.getRoot(), "TranslationService/AndroidData");
        // The offline folder keeps its layout below the app's files folder.
        assertEquals("zhen 3\n", read(find(data, ".data/ziyan/model/zhen/model.conf")));
        assertEquals("enzh 3\n", read(find(data, ".data/ziyan/model/enzh/model.conf")));
        // Files outside the offline folder are kept by name only.
        assertEquals("list", read(new File(data, "list.txt")));
    }

    @Test
    public void restoreBringsBackThePackagesAndKeepsTheAppsOtherData() throws Exception {
        // Seeds the host folder with the layout the backup test expects the backup plugin to
        // produce.
        File data = new File(host.getRoot(), "TranslationService/AndroidData");
        write(new File(data, ".data/ziyan/model/zhen/model.conf"), "zhen 3\n");
        write(new File(data, ".data/ziyan/model/enzh/model.conf"), "enzh 3\n");
        write(new File(data, "list.txt"), "list");
        File stale = new File(FileUtils.getAppFilesDir(), "stale.txt");
        write(stale, "old");
        app.getSharedPreferences("kept", 0).edit().putInt("n", 1).commit();
        File internal = new File(app.getFilesDir(), "internal.txt");
        write(internal, "internal");
        assertFalse(OfflinePaths.isLanguagePairDownloaded(Language.CHINESE, Language.ENGLISH));

        Bundle result = PluginHost.restore(app, new OfflinePackageRestorePlugin(), host.getRoot().getPath());
        assertDone(result);
        File files = FileUtils.getAppFilesDir();
        // The model is read through ConfigManager's language path, so restore must put it where
        // ConfigManager looks for it.
        assertEquals("zhen 3\n", read(new File(ConfigManager.getInstance().getLanguagePath("zhen"), "model.conf")));
        assertEquals("list", read(new File(files, "list.txt")));
        assertFalse(stale.exists());
        assertTrue(OfflinePaths.isLanguagePairDownloaded(Language.CHINESE, Language.ENGLISH));
        // Only the plugin's transit files go when it is done.
        assertTrue(internal.exists());
        assertEquals(1, app.getSharedPreferences("kept", 0).getInt("n", 0));
    }

    @Test
    public void restoreWithoutTheBackupKeepsThePackages() throws Exception {
        File model = Offline.install("zhen", 3);
        // The host root is empty here, so there is no TranslationService folder to restore from.
        Bundle result = PluginHost.restore(app, new OfflinePackageRestorePlugin(), host.getRoot().getPath());
        assertEquals("zhen 3\n", read(model));
        // Nothing restored gives a COMPLETED_COUNT of 0, and the installed model file keeps its
        // content.
        assertEquals(0, result.getInt(ProgressHelper.COMPLETED_COUNT));
    }
}
