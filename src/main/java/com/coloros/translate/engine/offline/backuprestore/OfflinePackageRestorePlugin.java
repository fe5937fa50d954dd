/*
 * Restores the app's files directory for the SDK restore host as a single work unit. onCreate sets
 * the restore source under the host's restore root and creates a transit folder in the app cache.
 * onRestore passes both paths to the inherited restoreAppData; on success it clears old files,
 * copies the transit tree into the files directory, then refreshes data and reloads the offline
 * engine. The cancel flag and completed count are shared with onDestroy, which reports the result
 * and empties the transit folder. onCreate must come first, since every later step uses its paths.
 */
package com.coloros.translate.engine.offline.backuprestore;

import app.offline.DataRefreshManager;
import app.offline.FileUtils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.coloros.translate.engine.common.utils.FileSizeUtils;
import com.coloros.translate.engine.common.utils.IOCloseUtil;
import com.coloros.translate.engine.offline.OfflineEngineManager;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import util.LogUtils;

public class OfflinePackageRestorePlugin extends RestorePlugin {
    private static final String TAG = "OfflinePackageRestorePlugin";
    private static final String ZI_TAN_DATA = ".data/ziyan";
    private static final int DEFAULT_BUFFER_SIZE = 1024;
    //最大还原数量
    private int mMaxCount;
    // 已完成数量
    private int mCompleteCount;
    //是否取消还原
    private boolean mIsCancel;
    //还原路径
    private String mRestorePath;
    /**
     * Cache-side staging folder that restoreAppData receives as its second argument, restoreData
     * reads from and onDestroy empties.
     */
    private String mTransitPath;

    /**
     * File for mTransitPath, created in onCreate if it is absent.
     */
    private File mTransitDir;

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig brEngineConfig) {
        super.onCreate(context, brPluginHandler, brEngineConfig);
        mMaxCount = getMaxCount();
        // The transit dir is a folder of the cache dir, and onDestroy deletes every file beneath it.
        mTransitPath = context.getCacheDir() + File.separator + TranslateDataBRPluginService.BACKUP_FOLDER;
        String realRestoreDataPath = brEngineConfig.getRestoreRootPath();
        // Example: a restore root of /sdcard/Restore gives /sdcard/Restore/TranslationService,
        // which is passed as the first argument to restoreAppData.
        mRestorePath = realRestoreDataPath + File.separator + TranslateDataBRPluginService.BACKUP_FOLDER;
        if (mTransitPath != null) {
            mTransitDir = new File(mTransitPath);
            if (!mTransitDir.exists()) {
                // Creates any missing parents too, so restoreData has a folder to read.
                mTransitDir.mkdirs();
            }
        }
        Log.d(TAG, "onCreate" + ":" + mTransitPath);
    }

    /**
     * Reports the unit count and ignores the incoming bundle.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle prepareResult = new Bundle();
        //获取最大还原数量
        prepareResult.putInt("max_count", mMaxCount);
        Log.d(TAG, "onPrepare" + ":" + prepareResult);
        return prepareResult;
    }

    @Override
    public void onPause(Bundle bundle) {

    }

    @Override
    public void onContinue(Bundle bundle) {

    }

    /**
     * Only sets the flag. onRestore checks it before starting a pass, and onDestroy turns it into
     * result 3.
     */
    @Override
    public void onCancel(Bundle bundle) {
        mIsCancel = true;

    }

    /**
     * Sends the unit count and, when available, the current size of the files directory, the same
     * data the backup side sends.
     */
    @Override
    public Bundle onPreview(Bundle bundle) {
        Bundle previewResult = new Bundle();
        ProgressHelper.putMaxCount(previewResult, mMaxCount);
        //获取数据目录占用大小
        File filesPath = FileUtils.getAppFilesDir();
        if (filesPath != null) {
            ProgressHelper.putPreviewDataSize(previewResult, FileSizeUtils.getFileSize(filesPath));
        }
        return previewResult;
    }

    @Override
    public void onRestore(Bundle bundle) {
        File filesPath = FileUtils.getAppFilesDir();
        // A pass needs the files directory, no cancel and a free unit. With mMaxCount at 1, a
        // repeat call does nothing.
        if(filesPath != null &&
                mMaxCount > 0 &&
                !mIsCancel &&
                mCompleteCount < mMaxCount) {
            // restoreAppData is inherited from the SDK base class, and 0 is the only result this
            // method treats as success.
            int res = restoreAppData(mRestorePath, mTransitPath);
            // Old files are removed before copying, and only then. clearDirectory deletes files
            // only, so existing folders remain.
            if (res == 0 && filesPath.length() > 0) {
                clearDirectory(filesPath);
                Log.d(TAG, "onRestore clear root path");
            }
            if(res == 0) {
                // Copies every staged file into place. A failed copy is logged inside restoreFile
                // and does not stop the count from rising.
                restoreData(mTransitDir, filesPath.getAbsolutePath());
                mCompleteCount++;
            }
            // Only a restore with res 0 is counted; the refresh and reload run either way.
            Bundle progressResult = new Bundle();
            ProgressHelper.putMaxCount(progressResult, mMaxCount);
            ProgressHelper.putCompletedCount(progressResult, mCompleteCount);
            getPluginHandler().updateProgress(progressResult);
            // These run after the copy, so when it succeeded both see the restored files.
            DataRefreshManager.getInstance().refresh();
            OfflineEngineManager.getInstance(this.getContext()).reload();
        }
    }

    @Override
    public Bundle onDestroy(Bundle bundle) {
        Bundle destory = new Bundle();
        // 1：成功，3：已取消
        int result = 1;
        if(mIsCancel) {
            result = 3;
        }
        ProgressHelper.putBRResult(destory, result);
        ProgressHelper.putMaxCount(destory, mMaxCount);
        ProgressHelper.putCompletedCount(destory, mCompleteCount);
        Log.d(TAG, "onDestroy" + ":" + destory);
        // Runs after the report is built. Only files are deleted, so the transit folder and its
        // subfolders remain.
        clearDirectory(new File(mTransitPath));
        return destory;
    }



    /**
     * Fixed at one unit, matching the backup side.
     */
    private int getMaxCount() {
        return 1;
    }

    /**
     * Recursively deletes every file under dir and leaves all folders in place. A null or missing
     * dir does nothing, and a plain file passed directly is deleted.
     */
    private void clearDirectory(File dir) {
        if(dir != null && dir.exists()) {
            if(dir.isDirectory()) {
                File[] listChild = dir.listFiles();
                if(listChild == null) {
                    return;
                }
                for(int i = 0; i < listChild.length; i++) {
                    clearDirectory(listChild[i]);
                }
            } else {
                dir.delete();
                Log.d(TAG, "file delete");
            }
        }
    }

    /**
     * Every file in the tree is placed by getTargetPath, so the source folder structure
     * matters only for ZI_TAN_DATA paths.
     */
    private void restoreData(File dir, String dataPath) {
        if(dir.exists()) {
            File[] list = dir.listFiles();
            if(list != null) {
                Log.d(TAG, "restoreFile file exists =" + list.length);
                for(File child:list) {
                    if(child.isDirectory()) {
                        restoreData(child, dataPath);
                    } else {
                        restoreFile(child.getAbsolutePath(), dataPath);
                    }
                }
            }
        } else {
            Log.d(TAG, "appFilesDir not exists ");
        }
    }

    /**
     * Same copy scheme as backup: a buffer at a time, and errors logged and swallowed.
     */
    private void restoreFile(String filePath, String path) {
        File file = new File(filePath);
        if (file.exists()) {
            String newPath = getTargetPath(file, path);
            Log.d(TAG, "restoreFile file exists =" + newPath);
            // The output descriptor comes from the inherited getFileDescriptor, as on the backup
            // side.
            FileDescriptor outputFd = getFileDescriptor(newPath);
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                Log.d(TAG, "restoreFile file start");
                fis = new FileInputStream(file);
                fos = new FileOutputStream(outputFd);

                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int n;
                while ((n = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
                fos.flush();
            } catch (Exception e) {
                Log.d(TAG, "restoreFile error" + e.getMessage());
                e.printStackTrace();
            } finally {
                IOCloseUtil.Companion.closeOutputStream(fos, "restoreFile");
                IOCloseUtil.Companion.closeInputStream(fis, "restoreFile");
            }
        }
    }

    /**
     * Maps a staged file into the files directory. A parent ending in /.data/ziyan/en keeps the
     * part from .data/ziyan on, giving path/.data/ziyan/en/name; any other file goes to path/name.
     * Unlike the backup version, the cut is made at ZI_TAN_DATA, not after files/.
     */
    private String getTargetPath(File file, String path) {
        String parentPath = file.getParentFile().getAbsolutePath();
        String targetPath;
        if(parentPath.contains(ZI_TAN_DATA)) {
            int start = parentPath.indexOf(ZI_TAN_DATA);
            targetPath = path + File.separator
                    + parentPath.substring(start)
                    + File.separator + file.getName();
        } else {
            targetPath = path + File.separator + file.getName();
        }
        LogUtils.logDebug(TAG, targetPath);
        return targetPath;
    }
}
