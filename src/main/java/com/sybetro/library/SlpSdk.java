package com.sybetro.library;

import android.content.Context;

/**
 * The SDK's entry values: the application context (handed on by SlpLibraryProvider at process start) and the
 * three credentials (app key, secret key, auth code) that the host app receives with its supplier list.
 */
public final class SlpSdk {
    private static Context CONTEXT;
    private static String appKey;
    private static String secretKey;
    private static String code;

    private SlpSdk() {
    }

    public static void init(Context context) {
        CONTEXT = context;
    }

    public static void setCredentials(String appKey, String secretKey, String code) {
        SlpSdk.appKey = appKey;
        SlpSdk.secretKey = secretKey;
        SlpSdk.code = code;
    }

    public static Context getCONTEXT() {
        return CONTEXT;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getSecretKey() {
        return secretKey;
    }

    public static String getCode() {
        return code;
    }
}
