/*
 * Carries the real-time recognition engine's calls across binder. Each Proxy method starts a
 * parcel with the interface token, writes its arguments and runs a two-way transaction, then
 * rethrows any exception the service reported. The Stub checks the token, reads the arguments in
 * the same order, calls the implementation and writes a no-exception reply. Codes 1 to 9 must be
 * the same on both sides.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.translate.engine.info.AsrParams;

/**
 * Real-time speech recognition engine handed to a client by generateRtasrEngine. Its methods are
 * the shared contract of app.asr.RtAsrWrapper; setConfig is expected before startRecord. Results
 * reach every IRtasrListener registered under a key.
 */
public interface IRtasrEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.IRtasrEngine";

    void setConfig(AsrParams config) throws RemoteException;
    void sendAudioBytes(byte[] data) throws RemoteException;
    void startRecord() throws RemoteException;
    void stop() throws RemoteException;
    void destroy() throws RemoteException;
    void pauseRecord() throws RemoteException;
    void resumeRecord() throws RemoteException;
    void registerRtasrListener(String key, IRtasrListener listener) throws RemoteException;
    void unRegisterRtasrListener(String key) throws RemoteException;

    public static abstract class Stub extends Binder implements IRtasrEngine {
        /**
         * Codes run from 1 to 9 without gaps. onTransact relies on this to range-check them, and
         * the switch handles 9 through default, so the range check and the switch depend on this
         * numbering.
         */
        public static final int TRANSACTION_setConfig = 1;
        public static final int TRANSACTION_sendAudioBytes = 2;
        public static final int TRANSACTION_startRecord = 3;
        public static final int TRANSACTION_stop = 4;
        public static final int TRANSACTION_destroy = 5;
        public static final int TRANSACTION_pauseRecord = 6;
        public static final int TRANSACTION_resumeRecord = 7;
        public static final int TRANSACTION_registerRtasrListener = 8;
        public static final int TRANSACTION_unRegisterRtasrListener = 9;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRtasrEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IRtasrEngine) {
                return (IRtasrEngine) iface;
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
            // Codes outside 1 to 9 go to Binder, which answers false for codes it does not know.
            if (code < TRANSACTION_setConfig || code > TRANSACTION_unRegisterRtasrListener) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token is checked only after the range check, so unknown codes are never read as
            // requests.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_setConfig:
                    // readTypedObject first reads a presence marker, so a null config written with
                    // writeTypedObject arrives as null.
                    setConfig(data.readTypedObject(AsrParams.CREATOR));
                    break;
                case TRANSACTION_sendAudioBytes:
                    // createByteArray returns a new array, or null when the proxy wrote a null
                    // array.
                    sendAudioBytes(data.createByteArray());
                    break;
                case TRANSACTION_startRecord:
                    startRecord();
                    break;
                case TRANSACTION_stop:
                    stop();
                    break;
                case TRANSACTION_destroy:
                    destroy();
                    break;
                case TRANSACTION_pauseRecord:
                    pauseRecord();
                    break;
                case TRANSACTION_resumeRecord:
                    resumeRecord();
                    break;
                case TRANSACTION_registerRtasrListener:
                    // The key is read before the binder, matching the write order. A null binder
                    // gives a null listener, and a local binder gives the listener object itself.
                    registerRtasrListener(data.readString(),
                            IRtasrListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    // After the range check, only code 9 reaches this branch.
                    unRegisterRtasrListener(data.readString());
                    break;
            }
            // The empty exception header lets readException on the proxy side return normally.
            reply.writeNoException();
            return true;
        }

        public static class Proxy implements IRtasrEngine {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Used for every call. Flags 0 make the transaction two-way, so the call blocks until
             * the Stub has replied.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // readException rethrows an exception the service wrote into the reply, so
                    // remote failures surface on this side.
                    reply.readException();
                } finally {
                    // Both parcels are recycled here, so a caller must not touch data after
                    // passing it to call.
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Every request begins with the descriptor token that the Stub's enforceInterface
             * checks.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public void setConfig(AsrParams config) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(config, 0);
                call(TRANSACTION_setConfig, data);
            }

            public void sendAudioBytes(byte[] bytes) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(bytes);
                call(TRANSACTION_sendAudioBytes, data);
            }

            public void startRecord() throws RemoteException {
                call(TRANSACTION_startRecord, start());
            }

            public void stop() throws RemoteException {
                call(TRANSACTION_stop, start());
            }

            public void destroy() throws RemoteException {
                call(TRANSACTION_destroy, start());
            }

            public void pauseRecord() throws RemoteException {
                call(TRANSACTION_pauseRecord, start());
            }

            public void resumeRecord() throws RemoteException {
                call(TRANSACTION_resumeRecord, start());
            }

            public void registerRtasrListener(String key, IRtasrListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                // A null listener is sent as a null binder. A listener Stub is sent as its binder
                // so the service can call back into this process.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_registerRtasrListener, data);
            }

            public void unRegisterRtasrListener(String key) throws RemoteException {
                Parcel data = start();
                data.writeString(key);
                call(TRANSACTION_unRegisterRtasrListener, data);
            }
        }
    }
}
