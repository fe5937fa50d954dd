/*
 * Carries recognition events from the service to a client listener over binder, one transaction
 * per event type. The Proxy writes the token and arguments and sends without waiting, so a slow
 * client does not hold up the sender. The Stub checks the token, reads the same fields in the same
 * order and calls the matching method. Codes 1 to 7 must be the same on both sides.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.translate.engine.info.AsrResult;
import com.coloros.translate.engine.info.AsrTranslateResult;

/**
 * Client callback of a real-time recognition session: recognised text, its translation, the
 * client's own audio echoed back, the volume, and start, stop and status events. One-way.
 */
public interface IRtasrListener extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.IRtasrListener";

    void onRtasrResult(AsrResult result) throws RemoteException;
    void onStart() throws RemoteException;
    void onStatus(int code, String message) throws RemoteException;
    void onStop() throws RemoteException;
    void onTranslateResult(AsrTranslateResult result) throws RemoteException;
    void onVoiceData(byte[] buffer) throws RemoteException;
    void onVoiceVolume(double volume) throws RemoteException;

    public static abstract class Stub extends Binder implements IRtasrListener {
        /**
         * The codes are contiguous from 1 to 7. The range check and the default branch of
         * onTransact both depend on this.
         */
        public static final int TRANSACTION_onRtasrResult = 1;
        public static final int TRANSACTION_onStart = 2;
        public static final int TRANSACTION_onStatus = 3;
        public static final int TRANSACTION_onStop = 4;
        public static final int TRANSACTION_onTranslateResult = 5;
        public static final int TRANSACTION_onVoiceData = 6;
        public static final int TRANSACTION_onVoiceVolume = 7;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IRtasrListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IRtasrListener) {
                return (IRtasrListener) iface;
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
            // Codes other than the interface query and 1 to 7 fall through to Binder's own
            // handling.
            if (code < TRANSACTION_onRtasrResult || code > TRANSACTION_onVoiceVolume) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token is checked only for codes this interface owns.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onRtasrResult:
                    // readTypedObject checks a null marker before using CREATOR, so a null result
                    // written with writeTypedObject arrives as null.
                    onRtasrResult(data.readTypedObject(AsrResult.CREATOR));
                    break;
                case TRANSACTION_onStart:
                    onStart();
                    break;
                case TRANSACTION_onStatus:
                    onStatus(data.readInt(), data.readString());
                    break;
                case TRANSACTION_onStop:
                    onStop();
                    break;
                case TRANSACTION_onTranslateResult:
                    onTranslateResult(data.readTypedObject(AsrTranslateResult.CREATOR));
                    break;
                case TRANSACTION_onVoiceData:
                    // The audio arrives as a new array, or null when the sender passed a null
                    // buffer.
                    onVoiceData(data.createByteArray());
                    break;
                default:
                    // After the range check, only code 7, the volume, reaches this branch.
                    onVoiceVolume(data.readDouble());
                    break;
            }
            // Unlike the engine's Stub, this writes no exception header, because the sender passes
            // no reply parcel.
            return true;
        }

        /** Client-side sender: every call is FLAG_ONEWAY, so there is no reply to read. */
        public static class Proxy implements IRtasrListener {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Every event parcel starts with the descriptor token that the Stub's enforceInterface
             * checks.
             */
            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            /**
             * Used for every event. The parcel is recycled in finally whether or not transact
             * throws, so data must not be used after send.
             */
            private void send(int code, Parcel data) throws RemoteException {
                try {
                    // A null reply parcel goes with FLAG_ONEWAY, because no answer will be read.
                    mRemote.transact(code, data, null, FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            /**
             * The result is written with a presence marker, so the Stub can tell a null result
             * from an empty one.
             */
            public void onRtasrResult(AsrResult result) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(result, 0);
                send(TRANSACTION_onRtasrResult, data);
            }

            public void onStart() throws RemoteException {
                send(TRANSACTION_onStart, start());
            }

            /**
             * The code is written before the message, the order the Stub reads them in.
             */
            public void onStatus(int code, String message) throws RemoteException {
                Parcel data = start();
                data.writeInt(code);
                data.writeString(message);
                send(TRANSACTION_onStatus, data);
            }

            public void onStop() throws RemoteException {
                send(TRANSACTION_onStop, start());
            }

            public void onTranslateResult(AsrTranslateResult result) throws RemoteException {
                Parcel data = start();
                data.writeTypedObject(result, 0);
                send(TRANSACTION_onTranslateResult, data);
            }

            /**
             * A null buffer is written as a null array and arrives as null.
             */
            public void onVoiceData(byte[] buffer) throws RemoteException {
                Parcel data = start();
                data.writeByteArray(buffer);
                send(TRANSACTION_onVoiceData, data);
            }

            /**
             * The volume travels as a 64-bit double, and readDouble reads it back.
             */
            public void onVoiceVolume(double volume) throws RemoteException {
                Parcel data = start();
                data.writeDouble(volume);
                send(TRANSACTION_onVoiceVolume, data);
            }
        }
    }
}
