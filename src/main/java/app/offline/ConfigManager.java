package app.offline;

import android.content.Context;

import app.context.AppContext;

import java.io.File;

/**
 * The layout of the offline files, under "<app files>/.data/ziyan/" (the folder the backup plugin
 * keeps whole): the SDK reads "model/<from><to>/model.conf" there, each package has its folder
 * "model/<code>", and archives are downloaded to "cache".
 */
public class ConfigManager {
    private static final ConfigManager sInstance = new ConfigManager();

    private volatile String mRootPath;

    public static ConfigManager getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        mRootPath = OfflinePaths.getOfflineDir(context) + File.separator + "ziyan" + File.separator;
    }

    /** Ends with a separator. Set up from the application when nothing called init. */
    public String getRootPath() {
        if (mRootPath == null) {
            init(AppContext.get());
        }
        return mRootPath;
    }

    public String getModelDir() {
        return getRootPath() + "model";
    }

    public String getLanguagePath(String code) {
        return getModelDir() + File.separator + code;
    }

    public String getCacheDir() {
        return getRootPath() + "cache";
    }
}
