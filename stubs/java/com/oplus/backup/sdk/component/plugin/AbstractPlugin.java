// Stand-in for the maker's backup and restore SDK (com.oplus.backup.sdk): the base of its plugins,
// holding what the host hands them and the files it opens for them.
package com.oplus.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;

import com.oplus.backup.sdk.common.host.BREngineConfig;
import com.oplus.backup.sdk.component.BRPluginHandler;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlugin {
    private Context mContext;
    private BRPluginHandler mHandler;
    private final List<Closeable> mOpened = new ArrayList<>();

    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        mContext = context;
        mHandler = handler;
    }

    public abstract Bundle onPrepare(Bundle bundle);

    public abstract void onPause(Bundle bundle);

    public abstract void onContinue(Bundle bundle);

    public abstract void onCancel(Bundle bundle);

    public abstract Bundle onPreview(Bundle bundle);

    public abstract Bundle onDestroy(Bundle bundle);

    public Context getContext() {
        return mContext;
    }

    public BRPluginHandler getPluginHandler() {
        return mHandler;
    }

    /**
     * Opens the file for writing, making its folders; the host keeps it open until the plugin is
     * done. Null when it cannot be opened.
     */
    public FileDescriptor getFileDescriptor(String path) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            mOpened.add(out);
            return out.getFD();
        } catch (IOException e) {
            return null;
        }
    }

    /** The host closes the plugin's files when the plugin is done. */
    public void closeFiles() {
        for (Closeable closeable : mOpened) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // already closed by the plugin
            }
        }
        mOpened.clear();
    }
}
