package com.coloros.translate.engine.tts;

import android.os.RemoteException;

import com.coloros.translate.engine.ITtsListener;

/**
 * Forwards each callback to the client's listener. A null listener makes every call a no-op, and a
 * RemoteException from it is printed and swallowed, so none of these methods throws it.
 */
public class TtsListenerWrapper {

    public ITtsListener listener;

    public TtsListenerWrapper(ITtsListener listener) {
        this.listener = listener;
    }

    public void onStart() {
        if (listener != null) {
            try {
                listener.onStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStop() {
        if (listener != null) {
            try {
                listener.onStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStatus(int code, String message) {
        if (listener != null) {
            try {
                listener.onStatus(code, message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onTtsResult(byte[] audio) {
        if (listener != null) {
            try {
                listener.onTtsResult(audio);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void onTtsEndWord() {
        if (listener != null) {
            try {
                listener.onTtsEndWord();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
