package permission;

import android.content.Context;
import android.os.UserHandle;

/**
 * Grants a runtime permission to a package for a user. The platform allows it only to a
 * privileged app holding GRANT_RUNTIME_PERMISSIONS; otherwise it throws SecurityException.
 */
public final class PermissionGranter {

    private PermissionGranter() {
    }

    public static void grant(Context context, String pkg, String permission, UserHandle user) {
        context.getPackageManager().grantRuntimePermission(pkg, permission, user);
    }
}
