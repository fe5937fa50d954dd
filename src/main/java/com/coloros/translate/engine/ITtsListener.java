/*
 * Defines the Binder contract for the callback through which a text-to-speech service reports one
 * playText request. The service wraps the client's binder in a Proxy, and every callback goes out
 * as a one-way transaction with the token and any arguments. In the client's process,
 * Stub.onTransact checks the token and dispatches to the abstract callbacks. Audio crosses as a
 * raw byte array, and status as an int code with a message.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client callback for one playText request: start, the audio bytes when the client plays them
 * itself, the end of the last word, stop, and status codes. One-way.
 */
public interface ITtsListener extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.ITtsListener";

    void onStart() throws RemoteException;
    void onStop() throws RemoteException;
    void onStatus(int code, String message) throws RemoteException;
    void onTtsResult(byte[] audio) throws RemoteException;
    void onTtsEndWord() throws RemoteException;

    public static abstract class Stub extends Binder implements ITtsListener {
        public static final int TRANSACTION_onStart = 1;
        public static final int TRANSACTION_onStop = 2;
        public static final int TRANSACTION_onStatus = 3;
        public static final int TRANSACTION_onTtsResult = 4;
        /**
         * The codes run contiguously from 1 to 5, because onTransact selects calls by range; a new
         * callback needs the next number and a wider range check.
         */
        public static final int TRANSACTION_onTtsEndWord = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITtsListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ITtsListener) {
                return (ITtsListener) iface;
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
            // Codes outside 1 to 5 go to Binder before any token check; inside the range, one
            // enforceInterface covers them all.
            if (code < TRANSACTION_onStart || code > TRANSACTION_onTtsEndWord) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onStart:
                    onStart();
                    break;
                case TRANSACTION_onStop:
                    onStop();
                    break;
                case TRANSACTION_onStatus:
                    // Reads the int code before the message, the order Proxy.onStatus writes;
                    // ITranslateListener.onError uses the opposite order.
                    onStatus(data.readInt(), data.readString());
                    break;
                case TRANSACTION_onTtsResult:
                    // createByteArray reads a length and then that many bytes, giving null when
                    // the Proxy wrote a null array.
                    onTtsResult(data.createByteArray());
                    break;
                default:
                    // The range check means only code 5 reaches this default branch.
                    onTtsEndWord();
                    break;
            }
            // The reply is left empty, since one-way callers read none.
            return true;
        }

        /** Client-side sender: every call is FLAG_ONEWAY, so there is no reply to read. */
        public static class Proxy implements ITtsListener {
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
             * FLAG_ONEWAY lets the service continue without waiting for the client to handle the
             * callback. The finally block recycles data even when transact throws.
             */
            private void send(int code, Parcel data) throws RemoteException {
                try {
                    mRemote.transact(code, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            public void onStart() throws RemoteException {
                send(TRANSACTION_onStart, start());
            }

            public void onStop() throws RemoteException {
                send(TRANSACTION_onStop, start());
            }

            public void onStatus(int code, String message) throws RemoteException {
                Parcel data = start();
                // The code is written before the message, in the order onTransact reads them.
                data.writeInt(code);
                data.writeString(message);
                send(TRANSACTION_onStatus, data);
            }

            public void onTtsResult(byte[] audio) throws RemoteException {
                Parcel data = start();
                // writeByteArray records the length ahead of the bytes, so the Stub can rebuild an
                // array of the same size.
                data.writeByteArray(audio);
                send(TRANSACTION_onTtsResult, data);
            }

            public void onTtsEndWord() throws RemoteException {
                send(TRANSACTION_onTtsEndWord, start());
            }
        }
    }
}
