/*
 * Fetches offline package archives over HTTP and unpacks them for the offline engine. download
 * builds a DownloadInfo whose path is the cache directory plus the package name and ".zip", calls
 * prepare so the directories and the worker exist, then queues run. run calls fetch to write the
 * archive to that path, then unzip to expand it into the model directory. Every outcome is posted
 * through the main-thread handler, so each listener sees events in the order they were posted.
 * After release, the next download calls prepare again, which creates a fresh worker.
 */
package com.coloros.translate.engine.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.offline.ConfigManager;

import com.coloros.translate.engine.common.utils.FileSizeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import download.DownloadInfo;
import translate.util.LogUtils;

/**
 * Downloads package archives, one at a time, into the offline cache directory and unpacks them
 * into the model directory. Listeners hear of each step on the main thread.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    public interface DownloadListener {
        void onDownloadFailed(DownloadInfo downloadInfo);

        void onDownloadSuccess(DownloadInfo downloadInfo);

        void onProgress(DownloadInfo downloadInfo);
    }

    public interface StatusListener {
        void onDecompressFailed(DownloadInfo downloadInfo);

        void onDecompressStart(DownloadInfo downloadInfo);

        void onDecompressSuccess(DownloadInfo downloadInfo);
    }

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * object.
     */
    public static volatile DownloadManager instance;

    private final Context mContext;
    /**
     * Every notify method posts through this handler, so listener code runs on the main thread and
     * not on the download worker.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<DownloadListener> mDownloadListeners = new CopyOnWriteArrayList<>();
    private final List<StatusListener> mStatusListeners = new CopyOnWriteArrayList<>();
    /**
     * Null until prepare and again after release; it is only read or replaced inside the
     * synchronized prepare, release and download.
     */
    private ExecutorService mExecutor;

    private DownloadManager(Context context) {
        mContext = context;
    }

    /**
     * Keeps the application context, so the singleton does not hold on to an Activity that is
     * passed in.
     */
    public static DownloadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public void init() {
        FileSizeUtils.ensureDirectory(ConfigManager.getInstance().getCacheDir(), ConfigManager.getInstance().getModelDir());
    }

    /**
     * Creates the worker only when there is none, so any number of calls share one single-thread
     * executor.
     */
    public synchronized void prepare() {
        init();
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
    }

    /** Downloads already queued still run. */
    public synchronized void release() {
        if (mExecutor != null) {
            mExecutor.shutdown();
            mExecutor = null;
        }
    }

    public void addDownloadListener(DownloadListener listener) {
        mDownloadListeners.add(listener);
    }

    public void removeDownloadListener(DownloadListener listener) {
        mDownloadListeners.remove(listener);
    }

    public void addStatusListener(StatusListener listener) {
        mStatusListeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        mStatusListeners.remove(listener);
    }

    /** The packages the update server offers. */
    public List<OfflineModel> getOfflineModels() {
        return OfflineDataManager.getInstance(mContext).getModels();
    }

    /**
     * Synchronized with release, so the executor cannot become null between prepare and execute.
     * For example, package "zhen" is saved as <cacheDir>/zhen.zip.
     */
    public synchronized void download(OfflineModel model) {
        DownloadInfo info = new DownloadInfo(model.packageName, model.url,
                ConfigManager.getInstance().getCacheDir() + File.separator + model.packageName + ".zip");
        prepare();
        mExecutor.execute(() -> run(info));
    }

    /**
     * A failed fetch reports onDownloadFailed and never reaches decompression. A successful fetch
     * reports onDownloadSuccess before onDecompressStart.
     */
    private void run(DownloadInfo info) {
        if (!fetch(info)) {
            notifyDownload(l -> l.onDownloadFailed(info));
            return;
        }
        notifyDownload(l -> l.onDownloadSuccess(info));
        notifyStatus(l -> l.onDecompressStart(info));
        if (unzip(new File(info.path), new File(ConfigManager.getInstance().getModelDir()))) {
            notifyStatus(l -> l.onDecompressSuccess(info));
        } else {
            notifyStatus(l -> l.onDecompressFailed(info));
        }
    }

    /**
     * True only when the server answers 200 and the whole body is copied. A non-200 answer, a
     * 20-second connect or read timeout, or any I/O error gives false. totalSize comes from
     * Content-Length, which is -1 when the server does not send it.
     */
    private boolean fetch(DownloadInfo info) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(info.url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.logWarn(TAG, "download " + info.url + " answered " + connection.getResponseCode());
                return false;
            }
            info.totalSize = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(info.path)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    // One progress event is posted for each read of up to 8192 bytes, so a 1 MiB
                    // archive posts at least 128 of them.
                    notifyDownload(l -> l.onProgress(info));
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "download " + info.url + " failed: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Entry names are resolved against dir, and an existing file of the same name is overwritten.
     * Parent folders are created for each file entry, because a file can come before its folder's
     * entry or have no folder entry at all. On the first exception it returns false, and files
     * already written are left in place.
     */
    private static boolean unzip(File archive, File dir) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(archive))) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = zip.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "decompress " + archive + " failed: " + e);
            return false;
        }
    }

    /**
     * The forEach runs on the main thread over the copy-on-write list as it stands then, so adding
     * or removing a listener during dispatch does not disturb it.
     */
    private void notifyDownload(Consumer<DownloadListener> event) {
        mMainHandler.post(() -> mDownloadListeners.forEach(event));
    }

    private void notifyStatus(Consumer<StatusListener> event) {
        mMainHandler.post(() -> mStatusListeners.forEach(event));
    }
}
