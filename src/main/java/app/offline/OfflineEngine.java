/*
 * Plugs the offline translation engine into the engine-module interface and manages its lifetime.
 * init captures the app context and defers initEngine through TranslateThread.runOrPost.
 * initEngine sets the shared static engine, initializes the config, data-refresh, engine and
 * download managers, registers a connectivity receiver, asks for download info, and deletes the
 * model directories of languages that are not downloaded. destroy defers shutdown, which releases
 * the engine and clears the field. After each connectivity broadcast, the receiver asks for
 * download info again if a network is available.
 */
package app.offline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.coloros.translate.engine.common.utils.FileSizeUtils;
import com.coloros.translate.engine.offline.OfflineEngineManager;
import com.coloros.translate.engine.offline.OfflineModel;
import com.coloros.translate.engine.offline.DownloadManager;
import com.coloros.translate.engine.offline.OfflineLanguageCodes;

import java.io.File;
import java.util.ArrayList;

import engine.EngineModule;
import translate.util.LogUtils;
import translate.util.TranslateThread;
import app.context.AppContext;
import network.NetworkUtils;

public class OfflineEngine implements EngineModule {
    /**
     * Set by initEngine and cleared by shutdown; cleanUpLanguage calls getModel on it, so it must
     * be non-null whenever that runs.
     */
    public static OfflineEngineManager engine;

    /**
     * For each known language code whose package is not downloaded, removes any model directory
     * present.
     */
    public static void removeLeftoverLanguageDirs() {
        ArrayList<String> names = OfflineLanguageCodes.getAllLanguageCode();
        for (String name : names) {
            // Any code reported as not downloaded is cleaned up, and cleanUpLanguage returns at
            // once when no directory exists for it.
            if (!DataRefreshManager.getInstance().isLanguageDownloaded(name)) {
                cleanUpLanguage(name);
            }
        }
    }

    public static void shutdown() {
        if (engine != null) {
            engine.release();
            // Clearing the field lets a later initEngine build and initialize the engine again.
            engine = null;
        }
    }

    public static void initEngine(Context context) {
        // The engine is assigned first, so later calls return here until shutdown clears it; an
        // init after a shutdown registers the receiver again.
        if (engine != null) {
            return;
        }
        engine = OfflineEngineManager.getInstance(context);
        ConfigManager.getInstance().init(context);
        DataRefreshManager.getInstance().init();

        registerConnectivityReceiver();
        OfflineEngineManager.getInstance(context).init();
        DownloadManager.getInstance(context).init();
        DownloadQueryManager.getInstance(context).requestDownloadInfo();
        // Runs last, once engine is assigned, because cleanUpLanguage looks up loaded models
        // through it.
        removeLeftoverLanguageDirs();
    }

    public static void registerConnectivityReceiver() {
        IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        BroadcastReceiver networkStateReceiver = new ConnectivityReceiver();
        // Registers on AppContext.get(), not on a caller's context, and each call adds another
        // receiver instance.
        Context context = AppContext.get();
        context.registerReceiver(networkStateReceiver, intentFilter);
    }

    /**
     * Does nothing when the directory is absent. Otherwise it records the path as absent, unloads
     * any loaded model, then deletes the directory with all it holds.
     */
    public static void cleanUpLanguage(String name) {
        String modelPath = ConfigManager.getInstance().getLanguagePath(name);
        File modelDir = new File(modelPath);
        if (modelDir.exists()) {
            ModelFileRegistry.getInstance().record(name, modelPath, false);
            OfflineModel model = engine.getModel(name);
            if (model != null) {
                model.unload();
            }
            FileSizeUtils.deleteFile(modelDir);
        }
    }

    public OfflineEngine() {

    }

    @Override
    public Object createService(Context appContext) {
        return new OfflineTranslateService(appContext.getApplicationContext());
    }

    @Override
    public void init() {
        LogUtils.logDebug("OfflineEngineImpl","init");
        Context context = AppContext.get();
        // The context is read here on the calling thread, and only initEngine itself is deferred.
        TranslateThread.runOrPost(() -> initEngine(context));
    }

    @Override
    public void destroy() {
        TranslateThread.runOrPost(OfflineEngine::shutdown);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        public static void refreshIfNetworkAvailable(Context context) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                DownloadQueryManager.getInstance(context).requestDownloadInfo();
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The availability check and the download-info request go to TranslateThread.runOrPost
            // rather than running directly in onReceive.
            TranslateThread.runOrPost(() -> refreshIfNetworkAvailable(context));
        }
    }
}
