package app.offline;

import com.coloros.translate.engine.offline.OfflineLanguageCodes;

import java.io.File;

/**
 * Finds the offline packages on disk: a package is downloaded when its folder holds its model.
 */
public class DataRefreshManager {
    private static final DataRefreshManager sInstance = new DataRefreshManager();

    public static DataRefreshManager getInstance() {
        return sInstance;
    }

    public void init() {
        refresh();
    }

    /** Scans every package folder and records what it finds. */
    public void refresh() {
        for (String code : OfflineLanguageCodes.getAllLanguageCode()) {
            String path = ConfigManager.getInstance().getLanguagePath(code);
            ModelFileRegistry.getInstance().record(code, path, new File(path, "model.conf").isFile());
        }
    }

    public boolean isLanguageDownloaded(String code) {
        return ModelFileRegistry.getInstance().isPresent(code);
    }
}
