/*
 * Content provider used only for setup. Android runs onCreate when the app process starts, and it
 * initialises the SDK, logging and tracking with one shared context wrapper, then attaches a base
 * version string as global tracking data. Every query, insert, update, delete and type lookup
 * returns 0 or null without touching any data.
 */
package com.oppo.library;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.oppo.library.track.SlpTrack;
import com.oppo.library.util.LogUtils;
import com.sybetro.library.SlpContextWrapper;
import com.sybetro.library.SlpSdk;

public final class SlpLibraryProvider extends ContentProvider {
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // The same wrapper instance is passed to all three init calls.
        SlpContextWrapper slpContextWrapper = new SlpContextWrapper(getContext());
        SlpSdk.init(slpContextWrapper);
        LogUtils.init(slpContextWrapper);
        SlpTrack.init(slpContextWrapper);
        SlpTrack.addGlobalData("base_version", "1.1.1220217164503-220217164503");
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
