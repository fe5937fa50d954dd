/*
 * Stand-in for the maker's obfuscated IPC SDK entry: a() hands out the process's IPC handle.
 * There is no system-side IPC host here, so the handle is a local Binder made on first use.
 */
package com.oplus.tingle.ipc;

import android.os.Binder;

public final class b_2 {
    private static Binder handle;

    public static synchronized Object a() {
        if (handle == null) {
            handle = new Binder();
        }
        return handle;
    }
}
