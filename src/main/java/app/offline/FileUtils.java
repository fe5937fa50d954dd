/*
 * Resolves app-private storage directories, trying external files storage first and falling back
 * to internal files storage when the external call returns null or throws, and maps offline
 * language-pair codes to numeric index strings.
 */
package app.offline;

import android.content.Context;
import android.text.TextUtils;

import app.context.AppContext;
import com.coloros.translate.engine.offline.OfflineLanguageCodes;
import translate.util.LogUtils;

import java.io.File;

public class FileUtils {
    /**
     * 获取应用专属文件根目录
     * @return 应用专属文件根目录
     */
    public static File getAppFilesDir() {
        File rootPath = null;

        try {
            rootPath = AppContext.get().getExternalFilesDir(null);
            LogUtils.logDebug("Utils", "getExternalFilesDir: " + rootPath);
        } catch (Exception e) {
            LogUtils.logError("Utils", "getExternalFilesDir error:" + e.toString());
        }

        // Fallback to internal storage; the warning below is logged whenever this path runs, even
        // when it succeeds.
        if (rootPath == null) {
            try {
                File tmpDir = AppContext.get().getFilesDir();
                if (tmpDir != null) {
                    rootPath = new File(tmpDir.getAbsolutePath());
                }
                LogUtils.logWarn("Utils","getFilesDir is wrong:" + (rootPath == null ? "null" : rootPath.getPath()));
            } catch (Exception e) {
                LogUtils.logError("Utils", "getFilesDir error:" + e.toString());
            }
        }

        // Only this method creates the directory; getExternalOrInternalDir returns its path
        // without creating it.
        if (rootPath != null && !rootPath.exists()) {
            rootPath.mkdirs();
        }
        return rootPath;
    }

    /**
     * Returns the dirPath subdirectory of external files storage, or files dir + separator +
     * dirPath when external storage fails; for ".data/" the fallback is "<filesDir>/.data/".
     * Returns null if both lookups fail.
     */
    public static File getExternalOrInternalDir(Context context, String dirPath) {
        File rootPath = null;

        try {
            rootPath = context.getExternalFilesDir(dirPath);
            LogUtils.logDebug("Utils", "getExternalFilesDir: " + rootPath);
        } catch (Exception e) {
            LogUtils.logError("Utils", "getExternalFilesDir error:" + e.toString());
        }

        if (rootPath == null) {
            try {
                File tmpDir = context.getFilesDir();
                if (tmpDir != null) {
                    rootPath = new File(tmpDir.getAbsolutePath() + File.separatorChar + dirPath);
                }
                LogUtils.logWarn("Utils","getFilesDir is wrong:" + (rootPath == null ? "null" : rootPath.getPath()));
            } catch (Exception e) {
                LogUtils.logError("Utils", "getFilesDir error:" + e.toString());

            }
        }

        return rootPath;
    }

    /**
     * Maps the CE, CJ, CK, CF, CS, CV and EH codes, in that order, to "0" through "6"; for example
     * the CK code gives "2". Null, empty or unknown codes give an empty string.
     */
    public static String getLanguageIndex(String languageId) {
        if (!TextUtils.isEmpty(languageId)) {
            if (languageId.equals(OfflineLanguageCodes.getCELanguageCode())) {
                return "0";
            } else if (languageId.equals(OfflineLanguageCodes.getCJLanguageCode())) {
                return "1";
            } else if (languageId.equals(OfflineLanguageCodes.getCKLanguageCode())) {
                return "2";
            } else if (languageId.equals(OfflineLanguageCodes.getCFLanguageCode())) {
                return "3";
            } else if (languageId.equals(OfflineLanguageCodes.getCSLanguageCode())) {
                return "4";
            } else if(languageId.equals(OfflineLanguageCodes.getCVLanguageCode())){
                return "5";
            } else if(languageId.equals(OfflineLanguageCodes.getEHLanguageCode())){
                return "6";
            }
        }
        return "";
    }
}
