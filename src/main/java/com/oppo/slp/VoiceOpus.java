/*
 * Loads the SlpOpus native library when the class initializes and exposes native encode, decode,
 * setup and release calls; all except the overridden init lock the instance.
 */
package com.oppo.slp;

import android.content.Context;

import com.oppo.library.util.Systemload;

public class VoiceOpus extends BaseSlpLaodso {
    static {
        Systemload.load("SlpOpus");
    }

    public synchronized native byte[] decoder(byte[] audio);

    public synchronized native byte[] encoder(byte[] audio);

    public synchronized native int initOpus(int pamplerate,int ninterleave_channel);

    public synchronized native void release();

    @Override
    public native boolean init(Context context, String prefs, String iv, String appKey, int devType);
}
