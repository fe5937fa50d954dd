// Stand-in for the maker's backup and restore SDK (com.oplus.backup.sdk): the service an app
// declares for the backup host; the host stand-in (host.PluginHost) runs the plugins in-process.
package com.oplus.backup.sdk.component;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BRPluginService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
