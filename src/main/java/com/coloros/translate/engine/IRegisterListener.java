/*
 * A single-method callback over binder. The sending side's Proxy packs the code and text and
 * returns without waiting. The receiving Stub unpacks them in the same order and calls callback.
 * asInterface hands out the local Stub when the binder is in this process, otherwise a Proxy.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client callback passed to registerClient. The service answers with a code and its data (code
 * 100 carries the supported languages). One-way.
 */
public interface IRegisterListener extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.IRegisterListener";

    void callback(int code, String data) throws RemoteException;

    public static abstract class Stub extends Binder implements IRegisterListener {
        /**
         * Code 1 must be the same on the Proxy and Stub sides.
         */
        public static final int TRANSACTION_callback = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRegisterListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IRegisterListener) {
                return (IRegisterListener) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_callback:
                    // enforceInterface checks the token the proxy wrote first. The int and then
                    // the string must be read in the order the proxy wrote them.
                    data.enforceInterface(DESCRIPTOR);
                    callback(data.readInt(), data.readString());
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements IRegisterListener {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public void callback(int code, String text) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(code);
                    data.writeString(text);
                    // No reply parcel is passed, and the call does not wait for the receiver, so
                    // an exception in the receiver's callback is not reported back here.
                    mRemote.transact(TRANSACTION_callback, data, null, FLAG_ONEWAY);
                } finally {
                    // The parcel comes from a pool, so it is recycled even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
