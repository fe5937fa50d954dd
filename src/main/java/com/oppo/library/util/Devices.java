/*
 * Returns the device ID from DeviceUtil, or, if that call throws anything, one random TEMP- ID
 * kept for the whole process.
 */
package com.oppo.library.util;

import android.content.Context;

import com.oppo.library.openid.DeviceUtil;

import java.util.UUID;

public class Devices {
    private static final String tmpId = "TEMP-" + UUID.randomUUID().toString();

    public static String deviceId(Context context) {
        try {
            return DeviceUtil.getDeviceID(context);
        } catch (Throwable e) {
            return tmpId;
        }
    }
}
