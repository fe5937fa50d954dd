/*
 * Defines the Binder contract for a text-to-speech service, with the client-side Proxy and the
 * service-side Stub. playText sends the text, a TtsParams parcelable and the listener's binder;
 * stopPlay and release send only the interface token. Every call blocks until the service returns.
 * The reply carries only the exception header, so audio and progress reach the client only through
 * ITtsListener.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.coloros.translate.engine.info.TtsParams;

/**
 * Text-to-speech engine handed to a client by generateTtsEngine. Progress and audio come back
 * through the ITtsListener passed to playText.
 */
public interface ITtsEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.ITtsEngine";

    void playText(String text, TtsParams params, ITtsListener listener) throws RemoteException;
    void stopPlay() throws RemoteException;
    void release() throws RemoteException;

    public static abstract class Stub extends Binder implements ITtsEngine {
        public static final int TRANSACTION_playText = 1;
        public static final int TRANSACTION_stopPlay = 2;
        /**
         * Numbers 1 to 3 form the wire contract with the Proxy below; they must match on both
         * sides.
         */
        public static final int TRANSACTION_release = 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ITtsEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof ITtsEngine) {
                return (ITtsEngine) iface;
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
                case TRANSACTION_playText:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the text first, then the params, then the listener binder, the order
                    // in which Proxy.playText writes them. Params come back as null when the
                    // client sent null.
                    playText(data.readString(), data.readTypedObject(TtsParams.CREATOR),
                            ITtsListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopPlay:
                    data.enforceInterface(DESCRIPTOR);
                    stopPlay();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                default:
                    // Unknown codes, including Binder's built-in ones, are left to
                    // Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ITtsEngine {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Unlike the translation engine's helper, this one never hands the reply out:
             * readException rethrows any exception the service reported, and the finally block
             * recycles both parcels on every path.
             */
            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call blocking, so stopPlay or release has returned on the
                    // service side before this returns.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public void playText(String text, TtsParams params, ITtsListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(text);
                // Flags 0 write a presence marker before the params, so a null TtsParams crosses
                // as null.
                data.writeTypedObject(params, 0);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_playText, data);
            }

            public void stopPlay() throws RemoteException {
                // A call that takes no arguments starts from the bare token Parcel.
                call(TRANSACTION_stopPlay, start());
            }

            public void release() throws RemoteException {
                call(TRANSACTION_release, start());
            }
        }
    }
}
