/*
 * Wraps an ITranslateListener in a new binder stub and forwards each of the four callbacks to it
 * unchanged. A null delegate turns every call into a no-op, and a RemoteException from the
 * delegate is printed and swallowed, so it never reaches the code that invoked this stub.
 */
package com.coloros.translate.engine.online;

import android.os.RemoteException;

import com.coloros.translate.engine.ITranslateListener;
import com.coloros.translate.engine.info.TranslateResult;

import java.util.List;

public class ListenerDelegate extends ITranslateListener.Stub {

    /**
     * Public and mutable; setting it to null silences all later callbacks.
     */
    public ITranslateListener delegate;

    public ListenerDelegate(ITranslateListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onError(String message, int errorCode) {
        if (delegate != null) {
            try {
                delegate.onError(message, errorCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResult(TranslateResult result) {
        if (delegate != null) {
            try {
                delegate.onResult(result);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onTranslateStart() {
        if (delegate != null) {
            try {
                delegate.onTranslateStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResultList(List<TranslateResult> translateResults) {
        if (delegate != null) {
            try {
                delegate.onResultList(translateResults);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

}
