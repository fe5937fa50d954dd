package compat;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Process;

/**
 * Context helpers that work the same on every supported API level.
 */
public final class ContextCompat {

    private ContextCompat() {
    }

    /**
     * Whether this process holds the permission: PERMISSION_GRANTED or PERMISSION_DENIED.
     */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return context.getResources().getColorStateList(id, context.getTheme());
    }
}
