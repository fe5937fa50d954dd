/*
 * Defines the Binder contract for a text translation service, with both ends of it. A client calls
 * a Proxy method, which writes the interface token and the arguments into a Parcel, sends them
 * under a fixed transaction code and blocks until the service answers. In the service process,
 * Stub.onTransact checks the token, reads the arguments back in the same order and calls the
 * matching abstract method, which a concrete subclass implements. Translations come back through
 * the ITranslateListener binder sent with each request. Of all the calls, only
 * existsOfflinePackage puts a value in the reply.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Text translation engine handed to a client by generateTranslateEngine. Results come back through
 * the ITranslateListener passed with each request.
 */
public interface ITranslateEngine extends IInterface {
    /**
     * Proxy writes this string as the token of every call, onTransact checks it with
     * enforceInterface, and asInterface uses it for the local lookup, so both sides must use the
     * same text.
     */
    String DESCRIPTOR = "com.coloros.translate.engine.ITranslateEngine";

    void translate(String from, String to, String text, ITranslateListener listener) throws RemoteException;
    void translateList(String from, String to, List<String> texts, ITranslateListener listener) throws RemoteException;
    /**
     * The list goes first and joinedTexts follows as a separate string; the Stub reads them in
     * that same order.
     */
    void translateListWithSmooth(String from, String to, List<String> texts, String joinedTexts,
            ITranslateListener listener) throws RemoteException;
    /**
     * Its answer travels back in the reply Parcel as an int, 1 for true and 0 for false.
     */
    boolean existsOfflinePackage(String from, String to) throws RemoteException;
    void release() throws RemoteException;

    /**
     * Service side: onTransact unpacks each call into one of the methods above.
     */
    public static abstract class Stub extends Binder implements ITranslateEngine {
        /** The wire contract: caller and service must agree on every number. */
        public static final int TRANSACTION_translate = 1;
        public static final int TRANSACTION_translateList = 2;
        public static final int TRANSACTION_translateListWithSmooth = 3;
        public static final int TRANSACTION_existsOfflinePackage = 4;
        /**
         * Code 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code for user calls; any code
         * not listed here falls through to Binder.onTransact.
         */
        public static final int TRANSACTION_release = 5;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface
            // finds it when client and service share a process and the calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /** Null for a null binder, the object itself in this process, otherwise a Proxy. */
        public static ITranslateEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check means that a local object registered under this descriptor
            // without implementing the interface still gets a Proxy.
            if (iface instanceof ITranslateEngine) {
                return (ITranslateEngine) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Returns true for each code it handles. Parcels carry no field names, so in each case the
         * reads must run in exactly the order the matching Proxy method wrote them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers a query for the interface name, without a token check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_translate:
                    // Consumes the token that Proxy wrote first and throws SecurityException if it
                    // names another interface, so it must come before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    translate(data.readString(), data.readString(), data.readString(),
                            ITranslateListener.Stub.asInterface(data.readStrongBinder()));
                    // Writes the success header that Proxy.call consumes with readException before
                    // it reads any result.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_translateList:
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the list that Proxy wrote with writeStringList; a null list written
                    // there comes back as null.
                    translateList(data.readString(), data.readString(), data.createStringArrayList(),
                            ITranslateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_translateListWithSmooth:
                    data.enforceInterface(DESCRIPTOR);
                    translateListWithSmooth(data.readString(), data.readString(), data.createStringArrayList(),
                            data.readString(), ITranslateListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_existsOfflinePackage:
                    data.enforceInterface(DESCRIPTOR);
                    boolean exists = existsOfflinePackage(data.readString(), data.readString());
                    reply.writeNoException();
                    // The header goes first and then the value, because the Proxy calls
                    // readException before readInt.
                    reply.writeInt(exists ? 1 : 0);
                    return true;
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side: each method writes the token and its arguments in the order onTransact
         * reads them, and makes a blocking transact.
         */
        public static class Proxy implements ITranslateEngine {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Returns the reply positioned just after the exception header, and the caller must
             * recycle it. The finally block recycles data on every path. On failure the reply is
             * recycled before the rethrow, so a reply leaves this method only on success.
             */
            private Parcel call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call synchronous: the thread waits until the service's
                    // onTransact returns. readException then rethrows any exception that the
                    // service reported.
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply;
                } catch (RuntimeException | RemoteException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private static Parcel start() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            public void translate(String from, String to, String text, ITranslateListener listener)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                data.writeString(to);
                data.writeString(text);
                // A null listener is sent as a null binder, which the Stub turns back into null.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                // A void call reads nothing more from the reply, so it is recycled at once.
                call(TRANSACTION_translate, data).recycle();
            }

            public void translateList(String from, String to, List<String> texts, ITranslateListener listener)
                    throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                data.writeString(to);
                data.writeStringList(texts);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_translateList, data).recycle();
            }

            public void translateListWithSmooth(String from, String to, List<String> texts, String joinedTexts,
                    ITranslateListener listener) throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                data.writeString(to);
                data.writeStringList(texts);
                // joinedTexts is written after the list and before the binder, the order in which
                // onTransact reads them.
                data.writeString(joinedTexts);
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                call(TRANSACTION_translateListWithSmooth, data).recycle();
            }

            public boolean existsOfflinePackage(String from, String to) throws RemoteException {
                Parcel data = start();
                data.writeString(from);
                data.writeString(to);
                Parcel reply = call(TRANSACTION_existsOfflinePackage, data);
                try {
                    // A nonzero int means true, matching the 1 or 0 that onTransact writes.
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                }
            }

            public void release() throws RemoteException {
                // Release carries no arguments, only the interface token.
                call(TRANSACTION_release, start()).recycle();
            }
        }
    }
}
