// Stand-in for the maker's backup and restore SDK (com.oplus.backup.sdk): a backup plugin.
package com.oplus.backup.sdk.component.plugin;

import android.os.Bundle;

public abstract class BackupPlugin extends AbstractPlugin {
    public abstract void onBackup(Bundle bundle);
}
