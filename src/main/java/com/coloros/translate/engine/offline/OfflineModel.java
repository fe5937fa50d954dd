package com.coloros.translate.engine.offline;

import android.content.Context;

import app.offline.DataRefreshManager;

/**
 * One offline package as the update server lists it: its installed and offered versions and the
 * address of its archive.
 */
public class OfflineModel {
    /** NONE: not installed, so never updated; NEEDUPDATE: installed and older than offered. */
    public enum UpdateState { NONE, NEEDUPDATE, UPDATED }

    public String packageName;
    public int targetVersion;
    public int currentVersion;
    public UpdateState state;
    public String url;

    public OfflineModel(String packageName, int currentVersion, int targetVersion, String url) {
        this.packageName = packageName;
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
        this.url = url;
        if (currentVersion <= 0) {
            state = UpdateState.NONE;
        } else {
            state = currentVersion < targetVersion ? UpdateState.NEEDUPDATE : UpdateState.UPDATED;
        }
    }

    /** Rescans the packages on disk and has the offline engine load them again. */
    public void setInstalled(Context context, boolean installed) {
        state = installed ? UpdateState.UPDATED : UpdateState.NONE;
        DataRefreshManager.getInstance().refresh();
        OfflineEngineManager.getInstance(context).reload();
    }

    /** Takes the package out of the offline engine. */
    public void unload() {
        OfflineEngineManager manager = OfflineEngineManager.instance;
        if (manager != null) {
            manager.unload(packageName);
        }
    }
}
