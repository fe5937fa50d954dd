/*
 * Downloads offline translation models that need an update, one at a time, as an Android service.
 * On each start command it queues the models the download manager reports in the NEEDUPDATE state,
 * then asks the manager to download the first pending one. The manager's callbacks drive the rest
 * of the queue through the shared index mCurrentIndex. A successful decompress records the new
 * version, marks the model installed and clears the cache; any failure skips ahead. After the last
 * model the service stops itself.
 */
package com.coloros.translate.engine.offline;

import app.offline.TranslateLanguageState;
import app.offline.ConfigManager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.coloros.translate.engine.common.utils.FileSizeUtils;
import download.DownloadInfo;
import translate.util.AppVersionUtil;
import translate.util.LogUtils;
import translate.util.TranslateThread;

public class OfflineDownloadService extends Service implements DownloadManager.DownloadListener, DownloadManager.StatusListener {
    private static final String TAG = "OfflineDownloadService";

    public DownloadManager mDownloadManager;
    public List<OfflineModel> mOfflineMetas;
    public TranslateLanguageState mLanguageState;

    /**
     * Index into mOfflineMetas of the model in progress; the decompress-success handler reads the
     * model at this index, not the DownloadInfo it receives.
     */
    public int mCurrentIndex = 0;

    /**
     * Makes sure the cache directory exists, then deletes each entry in it; listFiles returns null
     * for a non-directory or an I/O error, and then nothing is deleted.
     */
    public static void clearOfflineCache() {
        String cacheDir = ConfigManager.getInstance().getCacheDir();
        FileSizeUtils.ensureDirectory(cacheDir, ConfigManager.getInstance().getModelDir());
        File file = new File(cacheDir);
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (!f.exists()) {
                continue;
            }
            FileSizeUtils.deleteFile(f);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLanguageState = TranslateLanguageState.getInstance();
        mDownloadManager = DownloadManager.getInstance(this);
        mDownloadManager.addDownloadListener(this);
        mDownloadManager.addStatusListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners are detached before release, and the language state is marked not ready.
        mDownloadManager.removeDownloadListener(this);
        mDownloadManager.removeStatusListener(this);
        mDownloadManager.release();
        mLanguageState.setReady(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The queue is rebuilt from the manager's current model states on every start command.
        mOfflineMetas = getTasksToUpdate();
        if (mOfflineMetas != null && !mOfflineMetas.isEmpty()) {
            mDownloadManager.prepare();
            downloadNext();
            // Readiness is set only when at least one model was queued; with an empty list nothing
            // starts and the state is left as it was.
            mLanguageState.setReady(true);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        LogUtils.logDebug(TAG, "onDownloadFailed info:" + downloadInfo);
        downloadNextOrStop();
    }

    @Override
    public void onDownloadSuccess(DownloadInfo downloadInfo) {
        LogUtils.logDebug(TAG, "onDownloadSuccessed info:" + downloadInfo);
    }

    @Override
    public void onDecompressFailed(DownloadInfo downloadInfo) {
        LogUtils.logDebug(TAG, "onDecompressFailed:" + downloadInfo);
        downloadNextOrStop();
    }

    @Override
    public void onDecompressStart(DownloadInfo downloadInfo) {
        LogUtils.logDebug(TAG, "onDecompressStart:" + downloadInfo);
    }

    @Override
    public void onDecompressSuccess(DownloadInfo downloadInfo) {
        LogUtils.logDebug(TAG, "onDecompressSuccess:" + downloadInfo);
        // Saves the target version for the package, then reads it back below so currentVersion
        // holds the stored value.
        AppVersionUtil.saveVersion(this, mOfflineMetas.get(mCurrentIndex).packageName, mOfflineMetas.get(mCurrentIndex).targetVersion);
        mOfflineMetas.get(mCurrentIndex).setInstalled(getApplicationContext(), true);
        clearCacheInBackground();
        LogUtils.logDebug(TAG, mOfflineMetas.get(mCurrentIndex).packageName + "update success");
        int version = AppVersionUtil.getVersion(this, mOfflineMetas.get(mCurrentIndex).packageName);
        mOfflineMetas.get(mCurrentIndex).currentVersion = version;
        LogUtils.logDebug(TAG, "current verison=" + version);
        Toast.makeText(this, mOfflineMetas.get(mCurrentIndex).packageName + "升级成功， " + "当前版本是" + version, Toast.LENGTH_SHORT).show();
        // A failed download or decompress advances the queue the same way.
        downloadNextOrStop();
    }

    /** Moves on to the next model; after the last one the service stops itself. */
    private void downloadNextOrStop() {
        // With three queued models, finishing index 2 makes the index 3, which is not less than 3,
        // so the service stops.
        mCurrentIndex++;
        if (mCurrentIndex < mOfflineMetas.size()) {
            downloadNext();
        } else {
            stopSelf();
        }
    }

    /**
     * Scans forward from mCurrentIndex and returns the first model whose package is not yet
     * enabled; with models 0 to 2 and model 1 enabled, a scan from 1 returns model 2, and null
     * means none is left.
     */
    public final OfflineModel findNextPendingTask() {
        for (int i = mCurrentIndex; i < mOfflineMetas.size(); i++) {
            OfflineModel meta = mOfflineMetas.get(i);
            if (!mLanguageState.isEnabled(meta.packageName)) {
                return meta;
            }
        }
        return null;
    }

    /**
     * Returns a new list, which is empty rather than null when nothing needs an update.
     */
    public final List<OfflineModel> getTasksToUpdate() {
        List<OfflineModel> models = new ArrayList<>();
        for (OfflineModel model : mDownloadManager.getOfflineModels()) {
            if (model.state == OfflineModel.UpdateState.NEEDUPDATE) {
                models.add(model);
            }
        }
        return models;
    }

    @Override
    public void onProgress(DownloadInfo downloadInfo) {
    }

    public final synchronized void clearCacheInBackground() {
        // The directory deletion is handed to TranslateThread.runOrPost instead of being run
        // inside the callback directly.
        TranslateThread.runOrPost(() -> clearOfflineCache());
    }

    /**
     * The model is marked enabled before its download starts, so findNextPendingTask skips it on
     * the next call. mCurrentIndex moves to it, so its success is recorded on it.
     */
    public final void downloadNext() {
        OfflineModel meta = findNextPendingTask();
        // When no pending model is found, no download starts and this method does not stop the
        // service.
        if (meta != null) {
            // indexOf returns the first element equal to meta, which becomes the index the
            // callbacks use.
            mCurrentIndex = mOfflineMetas.indexOf(meta);
            mLanguageState.markEnabled(meta.packageName);
            mDownloadManager.download(meta);
        }
    }
}
