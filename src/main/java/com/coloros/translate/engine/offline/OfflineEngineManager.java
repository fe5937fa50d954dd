package com.coloros.translate.engine.offline;

import android.content.Context;

import app.offline.ConfigManager;
import app.offline.DataRefreshManager;

import com.oppo.library.core.IBase;
import com.oppo.library.core.IListener;
import com.oppo.library.exception.ErrorInfo;
import com.oppo.library.mt.ITranslateResultListener;
import com.oppo.library.mt.Parameters;
import com.oppo.library.mt.TranslateOfflineServer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import translate.util.AppVersionUtil;
import translate.util.LogUtils;

/**
 * The offline engine: the packages present on disk, and the SDK's offline translation server that
 * loads their models from the offline root.
 */
public class OfflineEngineManager {
    private static final String TAG = "OfflineEngineManager";

    public static volatile OfflineEngineManager instance;

    private final Context mContext;
    private final Map<String, OfflineModel> mModels = new ConcurrentHashMap<>();
    private TranslateOfflineServer mServer;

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
        if (mServer != null) {
            mServer.release();
            mServer = null;
        }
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

    /**
     * Runs the queries on the SDK server, starting it when it is not running (an error stops it).
     * False when nothing was translated.
     */
    public boolean translate(List<Parameters> params, ITranslateResultListener listener) {
        TranslateOfflineServer server;
        synchronized (this) {
            if (mServer == null || mServer.getState() == IBase.STATE.STATE_STOP) {
                if (mServer == null) {
                    mServer = TranslateOfflineServer.INSTANCE.create();
                    mServer.setListener(new ServerListener());
                }
                mServer.setModelPath(ConfigManager.getInstance().getRootPath());
                mServer.start();
            }
            server = mServer;
        }
        return server.translateList(params, listener);
    }

    private static class ServerListener implements IListener {
        @Override
        public void onError(ErrorInfo err) {
            LogUtils.logError(TAG, "offline server error " + err.getType().getCode() + ": " + err.getMessage());
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onEnd() {
        }
    }
}
