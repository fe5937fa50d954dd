package device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import app.context.AppContext;

import java.util.Locale;

/**
 * Device and client facts sent with each request to the translation servers, as header and body
 * values. Every getter answers a string, empty when the fact is unknown.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    public static String getMode() {
        return Build.MODEL;
    }

    public static String getProductName() {
        return Build.PRODUCT;
    }

    public static String getOtaVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getRomVersion() {
        return Build.DISPLAY;
    }

    public static String getColorOsVersion() {
        return Build.VERSION.RELEASE_OR_CODENAME;
    }

    public static String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getRegion() {
        return Locale.getDefault().getCountry();
    }

    public static String getUserRegion() {
        return getRegion();
    }

    public static String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    /** The device's Android id; the server knows a device by it. */
    public static String getUdid() {
        String id = Settings.Secure.getString(AppContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** No IMEI is read: the app holds no phone-state permission. */
    public static String getImei() {
        return "";
    }

    public static String getVaid() {
        return "";
    }

    public static String getExtendParam() {
        return "";
    }

    public static String getClientVersionCode() {
        Context context = AppContext.get();
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode());
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
