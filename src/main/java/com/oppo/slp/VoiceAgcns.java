/*
 * Loads the SlpAgcns native library when the class initializes and exposes its native setup,
 * processing and release calls; process and release lock the instance.
 */
package com.oppo.slp;

import android.content.Context;

import com.oppo.library.util.Systemload;

public class VoiceAgcns extends BaseSlpLaodso {
    static {
        Systemload.load("SlpAgcns");
    }

    public native int initAgcns(int micLevelKnob,int targetLevelDbfs,int compressionGaindB);

    public synchronized native byte[] process(byte[] audio);

    public synchronized native void release();

    @Override
    public native boolean init(Context context, String prefs, String iv, String appKey, int devType);
}
