/*
 * Runs an invisible activity that asks for screen-capture permission and passes the outcome to
 * MediaProjectionHelper. onCreate shrinks the window to nothing, then starts the projection
 * request only when the launching intent carries open_screen_audio as true; otherwise it finishes
 * at once. When the request returns, onActivityResult finishes the activity and forwards the
 * request code, result code and data to the helper.
 */
package com.coloros.translate.engine.asr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

import app.asr.MediaProjectionHelper;
import translate.util.LogUtils;

public class RecordPermissionActivity extends Activity {
    public final void hideWindow(){
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Zero width and height keep the activity from showing anything while the system
        // permission dialog is up.
        lp.height = 0;
        lp.width = 0;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // finish only schedules teardown, so the forward below still runs; it uses the application
        // context, which outlives this activity.
        finish();
        MediaProjectionHelper.handleProjectionResult(getApplicationContext(),requestCode,resultCode,data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.logDebug("RecordPermissionActiviy", "onCreate");

        hideWindow();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        if(getIntent() == null){
            finish();
            return;
        }

        if(getIntent().getBooleanExtra("open_screen_audio", false)){
            // A weak reference keeps the helper from holding this activity alive after it
            // finishes.
            MediaProjectionHelper.startProjectionActivityForResult(new WeakReference<>(this));
            // Later reads of this activity's intent see false, so they do not start a second
            // request.
            getIntent().putExtra("open_screen_audio", false);
            LogUtils.logDebug("RecordPermissionActiviy", "request MediaProjection");
        }else{
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
