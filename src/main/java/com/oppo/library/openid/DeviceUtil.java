/*
 * Produces a per-install device id that stays the same across launches. getDeviceID checks an
 * in-memory cache, then a file in the app's data directory. Only when both are empty does it
 * derive a raw id, preferring OAID, then the Android ID, then a random UUID, and store its MD5
 * hash in both places. The method is synchronized, so concurrent callers share one lookup and one
 * write of the static cache.
 */
package com.oppo.library.openid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.sybetro.library.oaid.DeviceID;
import com.sybetro.library.oaid.IDeviceId;
import com.sybetro.library.oaid.IOAIDGetter;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class DeviceUtil {
    /**
     * Cached result for the process; null or empty means not yet resolved.
     */
    private static String deviceId;

    private static String fromAndroidId(Context context) {
        String androidID;
        try {
            androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
        } catch (Exception e) {
            e.printStackTrace();
            androidID = "";
        }
        return androidID;
    }

    private static String fromOAID(Context context) {
        IDeviceId oaidProvider = DeviceID.with(context);
        // Unsupported devices return null right away, letting getID fall through to the Android
        // ID.
        if (!oaidProvider.supportOAID()) {
            return null;
        }
        // The one-element array lets the callback hand back its value and also serves as the lock
        // the caller waits on.
        final String[] oaidResult = {null};
        oaidProvider.doGet(new IOAIDGetter() {

            @Override
            public void onOAIDGetComplete(String request) {
                oaidResult[0] = request;
                synchronized (oaidResult) {
                    oaidResult.notify();
                }
            }

            @Override
            public void onOAIDGetError(Exception e) {
                synchronized (oaidResult) {
                    oaidResult.notify();
                }
            }
        });
        // Waits at most one second for the asynchronous OAID callback.
        synchronized (oaidResult) {
            try {
                oaidResult.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return oaidResult[0];
    }

    private static String readOrStoreId(Context context, String id) {
        try {
            // The id file sits in the parent of getCacheDir, under a fixed name.
            File idFile = new File(context.getCacheDir().getParentFile().getAbsolutePath() + "/4ab0e063e5caa338");
            String storedId = FileUtils.readFileContent(idFile);
            if (!TextUtils.isEmpty(storedId)) {
                return storedId;
            }
            if (!idFile.exists()) {
                try {
                    idFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // writeStringToFile rejects empty strings, so a call with an empty id only reads and
            // writes nothing.
            FileUtils.writeStringToFile(id, idFile.getAbsolutePath());
            // The given id is returned whether or not the write succeeded.
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static synchronized String getDeviceID(Context context) {
        if (context == null) {
            return null;
        }
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // An id already stored on disk takes precedence.
        deviceId = readOrStoreId(context, "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // With a non-null context, getID never returns empty, since a random UUID is the last
        // fallback.
        String thisDeviceId = getID(context);
        if (!TextUtils.isEmpty(thisDeviceId)) {
            // Only the MD5 of the raw id is cached and persisted.
            deviceId = Md5Utils.INSTANCE.md5(thisDeviceId);
            readOrStoreId(context, deviceId);
        }
        return deviceId;
    }

    private static String getID(Context context) {
        if (context == null) {
            return null;
        }
        String oaid = null;
        try {
            oaid = fromOAID(context);
        } catch (Throwable throwable) {
            Log.e("device", "not found openid lib");
        }
        if (!TextUtils.isEmpty(oaid)) {
            return oaid;
        }
        String androidId = fromAndroidId(context);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        // Because the hash of this UUID is persisted, the id stays stable on later launches as
        // long as the file remains.
        return UUID.randomUUID().toString();
    }
}
