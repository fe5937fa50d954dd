package com.coloros.translate.engine.offline;

import android.content.Context;

import app.offline.DataRefreshManager;

import com.oppo.library.mt.ITranslateResultListener;
import com.oppo.library.mt.Parameters;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import translate.util.AppVersionUtil;

/**
 * The offline engine: the packages present on disk, and the SDK's offline translation server that
 * loads their models from the offline root.
 */
public class OfflineEngineManager {
    public static volatile OfflineEngineManager instance;

    private final Context mContext;
    private final Map<String, OfflineModel> mModels = new ConcurrentHashMap<>();

    private OfflineEngineManager(Context context) {
        mContext = context;
    }

    public static OfflineEngineManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OfflineEngineManager.class) {
                if (instance == null) {
                    instance = new OfflineEngineManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** Loads each package present, at its installed version. */
    public void init() {
        for (String code : OfflineLanguageCodes.getAllLanguageCode()) {
            if (DataRefreshManager.getInstance().isLanguageDownloaded(code)) {
                int version = AppVersionUtil.getVersion(mContext, code);
                mModels.put(code, new OfflineModel(code, version, version, null));
            }
        }
    }

    /** Unloads every package and frees the SDK server, which the next translation starts again. */
    public synchronized void release() {
        mModels.clear();
    }

    /** After the packages on disk changed. */
    public void reload() {
        release();
        init();
    }

    public OfflineModel getModel(String code) {
        return mModels.get(code);
    }

    void unload(String code) {
        mModels.remove(code);
    }

    /** Until the SDK's offline server is in the build, nothing is translated. */
    public boolean translate(List<Parameters> params, ITranslateResultListener listener) {
        return false;
    }
}
