/*
 * Backs up the app's files directory for the SDK backup host as a single work unit. onCreate fixes
 * the destination folder under the host's backup root. onPrepare and onPreview report the unit
 * count and the current data size. onBackup then walks the files tree and copies each file, and
 * onDestroy reports the outcome. The callbacks share three pieces of state: mMaxCount is fixed at
 * 1, mCompleteCount rises once per pass that runs, and mIsCancel, set by onCancel, keeps later
 * passes from starting. onCreate must run first, because onBackup writes under the path it builds.
 */
package com.coloros.translate.engine.offline.backuprestore;

import app.offline.FileUtils;

import android.content.Context;
import android.os.Bundle;

import com.coloros.translate.engine.common.utils.FileSizeUtils;
import com.coloros.translate.engine.common.utils.IOCloseUtil;
import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.host.listener.ProgressHelper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import util.LogUtils;

public class OfflinePackageBackPlugin extends BackupPlugin {
    private static final String TAG = "OfflinePackageBackPlugin";
    private static final String ZI_TAN_DATA = ".data/ziyan";
    private static final String FILES = "files/";
    private static final String EXT_NAME = "AndroidData";
    private static final String BACKUP = "BackupRestore";
    private static final String MOVE_HOME = "PhoneClone";
    /**
     * Copy buffer size in bytes, used by backUpFile for each read and write.
     */
    private static final int DEFAULT_BUFFER_SIZE = 1024;

    //最大备份数量
    private int mMaxCount = 0;
    // 已完成数量
    private int mCompleteCount = 0;
    //是否取消备份
    private boolean mIsCancel = false;
    /**
     * Destination root for the copies: the backup root, then BACKUP_FOLDER, then EXT_NAME, joined
     * by the platform separator. It stays null until onCreate runs.
     */
    private String mBackupPath;

    @Override
    public void onCreate(Context context, BRPluginHandler brPluginHandler, BREngineConfig brEngineConfig) {
        super.onCreate(context, brPluginHandler, brEngineConfig);
        //获取最大备份数量
        mMaxCount = getMaxCount();
        String realDataPath = brEngineConfig.getBackupRootPath();
        // Example: a backup root of /sdcard/Backup gives
        // /sdcard/Backup/TranslationService/AndroidData.
        mBackupPath = realDataPath + File.separator + TranslateDataBRPluginService.BACKUP_FOLDER + File.separator + EXT_NAME;
        LogUtils.logDebug(TAG, "onCreate" + mBackupPath);
    }

    /**
     * Reports the unit count under the plain key max_count and ignores the incoming bundle.
     */
    @Override
    public Bundle onPrepare(Bundle bundle) {
        Bundle prepareResult = new Bundle();
        prepareResult.putInt("max_count", mMaxCount);
        return prepareResult;
    }

    @Override
    public void onPause(Bundle bundle) {

    }

    @Override
    public void onContinue(Bundle bundle) {

    }

    /**
     * Only sets the flag, so a copy already under way is not interrupted. onBackup will not start
     * another pass, and onDestroy turns the flag into result 3.
     */
    @Override
    public void onCancel(Bundle bundle) {
        mIsCancel = true;

    }

    /**
     * Sends the unit count and, when the files directory is available, its size as computed by
     * FileSizeUtils. Without a directory, only the count is sent.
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
    public void onBackup(Bundle bundle) {
        LogUtils.logDebug(TAG, "onBackup");
        File appFilesPath = FileUtils.getAppFilesDir();
        // A pass needs the files directory, no cancel, fewer done units than mMaxCount and a
        // positive length. With mMaxCount at 1, a second call does nothing.
        if(appFilesPath != null &&
                mMaxCount > 0 &&
                !mIsCancel &&
                mCompleteCount < mMaxCount &&
                appFilesPath.length() > 0) {
            backUpData(appFilesPath, mBackupPath);
            // Counted after the tree walk even if backUpFile logged errors, since those errors are
            // swallowed there.
            mCompleteCount++;
            Bundle progressResult = new Bundle();
            ProgressHelper.putMaxCount(progressResult, mMaxCount);
            ProgressHelper.putCompletedCount(progressResult, mCompleteCount);
            getPluginHandler().updateProgress(progressResult);
            LogUtils.logDebug(TAG,  "onBackup--" + mCompleteCount);
        }
    }


    /**
     * Builds the final report from the result code, the unit count and the completed count. For
     * example, a run cancelled before any pass gives 3, 1 and 0.
     */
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
        LogUtils.logDebug(TAG, "onDestroy:" + destory);
        return destory;
    }


    /**
     * Fixed at one unit, so the whole files tree counts as a single item for progress.
     */
    private int getMaxCount() {
        return 1;
    }

    /**
     * Walks the tree recursively, but each target path is rebuilt by getTargetPath. Only files
     * under ZI_TAN_DATA keep their subfolders. Any other files with the same name map to the same
     * target.
     */
    private void backUpData(File file, String path) {
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File child = files[i];
            if (child.isDirectory()) {
                backUpData(child, path);
            } else {
                backUpFile(child.getAbsolutePath(), path);
            }
        }
    }

    /**
     * Copies one file to its mapped target. A file that no longer exists when reached is skipped
     * without a log entry.
     */
    private void backUpFile(String filePath, String path) {
        File file = new File(filePath);
        if (file.exists()) {
            String newPath = getTargetPath(file, path);
            LogUtils.logDebug(TAG, "backupFile file exists =" + newPath);
            // The output descriptor comes from getFileDescriptor, inherited from the SDK base
            // class, rather than from opening the target path directly.
            FileDescriptor outputFd = getFileDescriptor(newPath);
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                LogUtils.logDebug(TAG, "backupFile file start");
                fis = new FileInputStream(file);
                fos = new FileOutputStream(outputFd);

                // Copied a buffer at a time, so a large file is never held in memory whole.
                byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
                int n;
                while ((n = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, n);
                }
                fos.flush();
            } catch (Exception e) {
                LogUtils.logDebug(TAG, "backupFile error" + e.getMessage());
                e.printStackTrace();
            } finally {
                // Output is closed before input, each with a label naming this method.
                IOCloseUtil.Companion.closeOutputStream(fos, "backUpFile");
                IOCloseUtil.Companion.closeInputStream(fis, "backUpFile");
            }
        }
    }

    /**
     * Maps a source file to its place under path. For a parent of
     * /data/user/0/pkg/files/.data/ziyan/en, the text after the first files/ is .data/ziyan/en, so
     * the file goes to path/.data/ziyan/en/name. Any other file goes directly to path/name.
     */
    private String getTargetPath(File file, String path) {
        String parentPath = file.getParentFile().getAbsolutePath();
        String targetPath;
        if(parentPath.contains(ZI_TAN_DATA)) {
            int start = parentPath.indexOf(FILES);
            targetPath = path + File.separator
                    + parentPath.substring(start + FILES.length())
                    + File.separator + file.getName();
        } else {
            targetPath = path + File.separator + file.getName();
        }
        LogUtils.logDebug(TAG, targetPath);
        return targetPath;
    }
}
