// Stand-in for the backup host app of the maker's backup and restore SDK: runs a plugin's
// lifecycle (create, prepare, preview, backup or restore, destroy) against a root folder.
package com.oplus.backup.sdk.host;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;
import com.oplus.backup.sdk.component.plugin.AbstractPlugin;
import com.oplus.backup.sdk.component.plugin.BackupPlugin;
import com.oplus.backup.sdk.component.plugin.RestorePlugin;

public final class PluginHost {
    private PluginHost() {
    }

    /** Backs the app up into root; answers the plugin's closing bundle. */
    public static Bundle backup(Context context, BackupPlugin plugin, String root) {
        return run(context, plugin, new BREngineConfig(root, null), () -> plugin.onBackup(new Bundle()));
    }

    /** Restores the app from root; answers the plugin's closing bundle. */
    public static Bundle restore(Context context, RestorePlugin plugin, String root) {
        return run(context, plugin, new BREngineConfig(null, root), () -> plugin.onRestore(new Bundle()));
    }

    private static Bundle run(Context context, AbstractPlugin plugin, BREngineConfig config, Runnable work) {
        plugin.onCreate(context, new BRPluginHandler(), config);
        plugin.onPrepare(new Bundle());
        plugin.onPreview(new Bundle());
        work.run();
        Bundle result = plugin.onDestroy(new Bundle());
        plugin.closeFiles();
        return result;
    }
}
