/*
 * Turns an update server answer into the list of OfflineModel entries that
 * DownloadManager.getOfflineModels returns. Only names found in OfflineLanguageCodes are kept.
 * Each entry pairs the installed version from AppVersionUtil with the offered version, so
 * OfflineModel can derive its state (installed 3 and offered 5 gives NEEDUPDATE). The list is
 * replaced as a whole and never changed in place.
 */
package com.coloros.translate.engine.offline;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import translate.util.AppVersionUtil;
import translate.util.LogUtils;

/**
 * The packages the update server offers. Each entry of the answer's "data" array names a package
 * ("packageName"), its "version" and the "url" of its archive.
 */
public class OfflineDataManager {
    private static final String TAG = "OfflineDataManager";

    public static volatile OfflineDataManager instance;

    private final Context mContext;
    /**
     * Volatile, and replaced rather than mutated, so readers on other threads see either the old
     * list or the new one, never a mix.
     */
    private volatile List<OfflineModel> mModels = Collections.emptyList();

    private OfflineDataManager(Context context) {
        mContext = context;
    }

    public static OfflineDataManager getInstance(Context context) {
        if (instance == null) {
            synchronized (OfflineDataManager.class) {
                if (instance == null) {
                    instance = new OfflineDataManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /** Takes an update answer; false, keeping the last list, when it has no "data" array. */
    public boolean updateDownloadInfo(String json) {
        JSONArray data;
        try {
            // An empty string gives null and returns false without logging. Text that does not
            // parse as a JSON object is caught and logged.
            data = TextUtils.isEmpty(json) ? null : JSON.parseObject(json).getJSONArray("data");
        } catch (Exception e) {
            LogUtils.logWarn(TAG, "updateDownloadInfo parse fail: " + e.getMessage());
            return false;
        }
        if (data == null) {
            return false;
        }
        List<OfflineModel> models = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            JSONObject item = data.getJSONObject(i);
            String name = item.getString("packageName");
            // getAllLanguageCode builds a new list on every call, so this makes one list per
            // entry. Names outside it, such as any package not among the seven codes, are dropped.
            if (OfflineLanguageCodes.getAllLanguageCode().contains(name)) {
                models.add(new OfflineModel(name, AppVersionUtil.getVersion(mContext, name),
                        item.getIntValue("version"), item.getString("url")));
            }
        }
        // Assigned only after the loop finishes, so getModels never returns a half-filled list.
        mModels = models;
        return true;
    }

    public List<OfflineModel> getModels() {
        return mModels;
    }
}
