/*
 * Runs the parent's permission flow unchanged and only adds its own log line.
 */
package com.coloros.translate.engine.asr;

import android.os.Bundle;

import translate.util.LogUtils;

public class SubtitleRecordPermissionActivity extends RecordPermissionActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent's hidden window and projection request run first; the log line follows even
        // when the parent has already finished.
        super.onCreate(savedInstanceState);

        LogUtils.logDebug("SubtitleRecordPermissionActivity", "onCreate");
    }
}
