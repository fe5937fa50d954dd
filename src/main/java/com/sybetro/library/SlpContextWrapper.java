package com.sybetro.library;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The context the SDK keeps: SlpLibraryProvider wraps its own context in it at process start.
 */
public class SlpContextWrapper extends ContextWrapper {
    public SlpContextWrapper(Context base) {
        super(base);
    }
}
