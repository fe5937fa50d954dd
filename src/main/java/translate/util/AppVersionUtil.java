package translate.util;

import android.content.Context;

import java.util.ArrayList;

/**
 * The installed version of each offline package, kept in the app's preferences; 0 when the
 * package is not installed.
 */
public final class AppVersionUtil {
    private static final String PREFS = "offline_versions";

    private AppVersionUtil() {
    }

    public static ArrayList<Integer> getLanguageVersions(Context context, ArrayList<String> packages) {
        ArrayList<Integer> versions = new ArrayList<>();
        for (String pkg : packages) {
            versions.add(getVersion(context, pkg));
        }
        return versions;
    }

    public static void saveVersion(Context context, String pkg, int version) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(pkg, version).apply();
    }

    public static int getVersion(Context context, String pkg) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(pkg, 0);
    }
}
