/*
 * Defines the Binder contract for the callback through which a translation service reports one
 * request to its client. The service wraps the binder it received in a Proxy; each callback there
 * sends a one-way transaction carrying the token and the arguments. In the client's process,
 * Stub.onTransact checks the token and dispatches to the abstract callbacks, which the client
 * implements. TranslateResult values cross as parcelables through their CREATOR.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.translate.engine.info.TranslateResult;

import java.util.List;

/**
 * Client callback for one translation request. Calls are one-way: the service does not wait for
 * the client to handle them.
 */
public interface ITranslateListener extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.ITranslateListener";

    void onTranslateStart() throws RemoteException;
    void onResult(TranslateResult result) throws RemoteException;
    void onError(String message, int errorCode) throws RemoteException;
    void onResultList(List<TranslateResult> results) throws RemoteException;

    public static abstract class Stub extends Binder implements ITranslateListener {
        public static final int TRANSACTION_onTranslateStart = 1;
        public static final int TRANSACTION_onResult = 2;
        public static final int TRANSACTION_onError = 3;
        /**
         * The codes must stay contiguous from 1, because onTransact selects its calls by range; a
         * new callback needs the next number and a wider range check.
         */
        public static final int TRANSACTION_onResultList = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITranslateListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ITranslateListener) {
                return (ITranslateListener) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1 to 4 go to Binder before the token check, so a single
            // enforceInterface covers every callback code.
            if (code < TRANSACTION_onTranslateStart || code > TRANSACTION_onResultList) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onTranslateStart:
                    onTranslateStart();
                    break;
                case TRANSACTION_onResult:
                    // Reads the presence flag and then the object, giving null when the Proxy
                    // wrote a null result with writeTypedObject.
                    onResult(data.readTypedObject(TranslateResult.CREATOR));
                    break;
                case TRANSACTION_onError:
                    onError(data.readString(), data.readInt());
                    break;
                default:
                    // The range check above means only code 4 can reach this default branch.
                    onResultList(data.createTypedArrayList(TranslateResult.CREATOR));
                    break;
            }
            // Nothing is written to the reply, since one-way callers read none.
            return true;
        }

        /** Client-side sender: every call is FLAG_ONEWAY, so there is no reply to read. */
        public static class Proxy implements ITranslateListener {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * With FLAG_ONEWAY, transact returns without waiting for the client's callback to run,
             * and no reply Parcel is passed. The finally block recycles data even when transact
             * throws.
             */
            private void send(int code, Parcel data) throws RemoteException {
                try {
                    mRemote.transact(code, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onTranslateStart() throws RemoteException {
                send(TRANSACTION_onTranslateStart, start());
            }

            public void onResult(TranslateResult result) throws RemoteException {
                Parcel data = start();
                // Flags 0 write a presence marker and then the result's own parcel, the layout
                // that readTypedObject expects.
                data.writeTypedObject(result, 0);
                send(TRANSACTION_onResult, data);
            }

            public void onError(String message, int errorCode) throws RemoteException {
                Parcel data = start();
                data.writeString(message);
                data.writeInt(errorCode);
                send(TRANSACTION_onError, data);
            }

            public void onResultList(List<TranslateResult> results) throws RemoteException {
                Parcel data = start();
                // writeTypedList writes the count and then each element, as createTypedArrayList
                // reads them on the Stub side.
                data.writeTypedList(results);
                send(TRANSACTION_onResultList, data);
            }
        }
    }
}
