// Stand-in for the maker's backup and restore SDK (com.oplus.backup.sdk): the host's handle that
// a plugin reports its progress to; the host here logs it.
package com.oplus.backup.sdk.component;

import android.os.Bundle;
import android.util.Log;

public class BRPluginHandler {
    public void updateProgress(Bundle progress) {
        Log.i("BRPluginHandler", "progress " + progress);
    }
}
