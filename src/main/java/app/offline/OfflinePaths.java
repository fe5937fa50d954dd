/*
 * Builds the storage paths for offline translation data and maps a source and target Language to
 * the offline package code used to check whether that pair is downloaded. Each path getter
 * computes its value on first call, stores it in a static field and returns that stored value
 * afterwards, so later changes to the root path or context are not picked up. The download check
 * passes the mapped code to DataRefreshManager.
 */
package app.offline;

import android.content.Context;
import android.text.TextUtils;

import com.coloros.translate.engine.offline.OfflineLanguageCodes;
import com.oppo.library.mt.Language;

import java.io.File;

public class OfflinePaths {
    /**
     * Subdirectory name with a trailing separator, passed to getExternalOrInternalDir by
     * getOfflineDir.
     */
    public static final String dataDirName;

    /**
     * Each is filled by its getter on first use and then returned as is.
     */
    public static String baseDir;
    public static String commonDir;
    public static String offlineDir;

    static {
        dataDirName = ".data" + File.separatorChar;
    }

    public static String getCommonDir() {
        if (commonDir == null) {
            // "common" is appended with no separator added, so a root of "/x/" yields "/x/common".
            commonDir = ConfigManager.getInstance().getRootPath() + "common";
        }
        return commonDir;
    }

    public static String getBaseDir() {
        if (baseDir == null) {
            baseDir = ConfigManager.getInstance().getRootPath();
        }
        return baseDir;
    }

    /**
     * A Chinese source picks by target; the English–INDO pair in either direction gives the EH
     * code; any other source picks by source alone, so JAPANESE to FRENCH gives the CJ code and
     * ENGLISH to CHINESE the CE code. Unmatched pairs give null.
     */
    public static String getLanguageCode(Language src, Language dst) {
        String languageCode;
        if (src == Language.CHINESE) {
            if (dst == Language.ENGLISH) {
                languageCode = OfflineLanguageCodes.getCELanguageCode();
            } else if (dst == Language.JAPANESE) {
                languageCode = OfflineLanguageCodes.getCJLanguageCode();
            } else if (dst == Language.KOREAN) {
                languageCode = OfflineLanguageCodes.getCKLanguageCode();
            } else if (dst == Language.FRENCH) {
                languageCode = OfflineLanguageCodes.getCFLanguageCode();
            } else if (dst == Language.SPANISH) {
                languageCode = OfflineLanguageCodes.getCSLanguageCode();
            } else if (dst == Language.Vietnamese) {
                languageCode = OfflineLanguageCodes.getCVLanguageCode();
            } else {
                languageCode = null;
            }
        } else if ((src == Language.ENGLISH && dst == Language.INDO) || (src == Language.INDO && dst == Language.ENGLISH)) {
            languageCode = OfflineLanguageCodes.getEHLanguageCode();
        } else if (src == Language.ENGLISH) {
            languageCode = OfflineLanguageCodes.getCELanguageCode();
        } else if (src == Language.JAPANESE) {
            languageCode = OfflineLanguageCodes.getCJLanguageCode();
        } else if (src == Language.KOREAN) {
            languageCode = OfflineLanguageCodes.getCKLanguageCode();
        } else if (src == Language.FRENCH) {
            languageCode = OfflineLanguageCodes.getCFLanguageCode();
        } else if (src == Language.SPANISH) {
            languageCode = OfflineLanguageCodes.getCSLanguageCode();
        } else if (src == Language.Vietnamese) {
            languageCode = OfflineLanguageCodes.getCVLanguageCode();
        } else {
            languageCode = null;
        }

        return languageCode;
    }

    public static String getOfflineDir(Context context) {
        if (offlineDir == null) {
            // Uses the first caller's context; the resolved absolute path is reused for every
            // later caller.
            offlineDir = FileUtils.getExternalOrInternalDir(context, dataDirName).getAbsolutePath();
        }
        return offlineDir;
    }

    public static boolean isLanguagePairDownloaded(Language sourceLanguage, Language targetLanguage) {
        // Null languages or an unmapped pair are reported as not downloaded rather than passed on.
        if (sourceLanguage == null || targetLanguage == null) {
            return false;
        }

        String code = getLanguageCode(sourceLanguage, targetLanguage);
        if (TextUtils.isEmpty(code)) {
            return false;
        }

        return DataRefreshManager.getInstance().isLanguageDownloaded(code);
    }

    public static boolean isLanguagePairSupported(Language sourceLanguage, Language targetLanguage) {
        if (sourceLanguage == null || targetLanguage == null) {
            return false;
        }
        // Gives exactly the downloaded result, so a pair counts as supported only once its package
        // is downloaded.
        return isLanguagePairDownloaded(sourceLanguage, targetLanguage);
    }
}
