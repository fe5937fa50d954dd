/*
 * Runs module registration only when the app's package name differs from the host app's.
 */
package app.startup;

import android.content.Context;

import app.host.HostApp;

public class StartupGuard {
    public static void guardStartup(Context ctx) {
        String appPkg = ctx.getApplicationInfo().packageName;
        if (!appPkg.equals(HostApp.getPackageName())) {
            ModuleRegistry.initialize(ctx);
        }
    }
}
