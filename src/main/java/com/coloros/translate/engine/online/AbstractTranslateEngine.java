package com.coloros.translate.engine.online;

import android.content.Context;
import android.os.RemoteException;

import com.coloros.translate.engine.ITranslateEngine;
import com.coloros.translate.engine.ITranslateListener;

/**
 * Base of the translation engines handed to clients. translate tells the listener, if any, that
 * the request has started; subclasses call it first and then do the work.
 */
public abstract class AbstractTranslateEngine extends ITranslateEngine.Stub {

    protected final Context mContext;

    public AbstractTranslateEngine(Context context) {
        mContext = context;
    }

    @Override
    public void translate(String from, String to, String inputText, ITranslateListener listener) throws RemoteException {
        if (listener != null) {
            listener.onTranslateStart();
        }
    }
}
