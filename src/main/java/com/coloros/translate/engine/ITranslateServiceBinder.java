/*
 * Defines a Binder IPC contract through which a client gets translation, speech and media engine
 * objects from a service process, plus a few control calls. Stub is the service-side base: its
 * constructor registers it under DESCRIPTOR, and onTransact unpacks each incoming Parcel by
 * transaction code, calls the abstract method the service implements, and writes the result back.
 * Proxy is the client side: each method packs the interface token and arguments into a Parcel,
 * sends it synchronously through mRemote, then reads an exception marker followed by the result.
 * asInterface chooses between the local object and a new Proxy. A process-wide default
 * implementation stands in when the remote side does not handle a code.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public interface ITranslateServiceBinder extends IInterface {
    /**
     * Interface token written first in every request and checked by enforceInterface on receipt;
     * both sides must use the same string or every call fails on the service side.
     */
    String DESCRIPTOR = "com.coloros.translate.engine.ITranslateServiceBinder";

    /**
     * Engine-producing methods return another Binder interface; across processes the caller
     * receives a proxy to an object living in the service, or null if the service returned null.
     */
    ITranslateEngine generateTranslateEngine(String engineData) throws android.os.RemoteException;
    void checkSauUpdate(String engineData) throws android.os.RemoteException;
    IRtasrEngine generateRtasrEngine(String engineData) throws android.os.RemoteException;
    IAsrEngine generateAsrEngine(String engineData) throws android.os.RemoteException;
    ITtsEngine generateTtsEngine(String engineData) throws android.os.RemoteException;
    /**
     * The listener travels as a Binder so the service can call back into the client process.
     */
    void registerClient(IRegisterListener listener) throws android.os.RemoteException;
    IMediaEngine generateMediaEngine(String clientPkg) throws android.os.RemoteException;
    void clearMap(String clientPkg) throws android.os.RemoteException;
    String checkRecordPermission() throws android.os.RemoteException;

    public static abstract class Stub extends Binder implements ITranslateServiceBinder {
        /**
         * Codes identify the method inside onTransact; Proxy and Stub must agree on each number,
         * so changing or reusing one breaks callers built against the other numbering.
         */
        public static final int TRANSACTION_generateTranslateEngine = 1;
        public static final int TRANSACTION_checkSauUpdate = 2;
        public static final int TRANSACTION_generateRtasrEngine = 3;
        public static final int TRANSACTION_generateAsrEngine = 4;
        public static final int TRANSACTION_generateTtsEngine = 5;
        public static final int TRANSACTION_registerClient = 6;
        public static final int TRANSACTION_generateMediaEngine = 7;
        public static final int TRANSACTION_clearMap = 8;
        public static final int TRANSACTION_checkRecordPermission = 9;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface in asInterface
            // find it when client and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder belongs to this process, its own object is
         * returned so calls run directly without Parcel marshalling; otherwise a new Proxy wraps
         * it.
         */
        public static ITranslateServiceBinder asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ITranslateServiceBinder) {
                return (ITranslateServiceBinder) iface;
            }
            return new Proxy(obj);
        }

        public static ITranslateServiceBinder getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Can be set once per process: a second call throws even if impl is null, and a null impl
         * on the first call leaves the slot empty and returns false. Every Proxy method uses the
         * stored object when its transact returns false.
         */
        public static boolean setDefaultImpl(ITranslateServiceBinder impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                // Standard descriptor query, answered with DESCRIPTOR without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_generateTranslateEngine:
                    // enforceInterface rejects a request whose leading token differs from
                    // DESCRIPTOR. The string argument is read after it because the Parcel must be
                    // read in the order the Proxy wrote it.
                    data.enforceInterface(DESCRIPTOR);
                    ITranslateEngine result = generateTranslateEngine(data.readString());
                    // writeNoException must come before the result, since the Proxy calls
                    // readException before reading the binder.
                    reply.writeNoException();
                    // A null engine is written as a null binder, which the Proxy's asInterface
                    // turns back into null.
                    reply.writeStrongBinder(result != null ? result.asBinder() : null);
                    return true;
                case TRANSACTION_checkSauUpdate:
                    data.enforceInterface(DESCRIPTOR);
                    checkSauUpdate(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_generateRtasrEngine:
                    data.enforceInterface(DESCRIPTOR);
                    IRtasrEngine rtResult = generateRtasrEngine(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(rtResult != null ? rtResult.asBinder() : null);
                    return true;
                case TRANSACTION_generateAsrEngine:
                    data.enforceInterface(DESCRIPTOR);
                    IAsrEngine asrResult = generateAsrEngine(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(asrResult != null ? asrResult.asBinder() : null);
                    return true;
                case TRANSACTION_generateTtsEngine:
                    data.enforceInterface(DESCRIPTOR);
                    ITtsEngine ttsResult = generateTtsEngine(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(ttsResult != null ? ttsResult.asBinder() : null);
                    return true;
                case TRANSACTION_registerClient:
                    data.enforceInterface(DESCRIPTOR);
                    // The received binder is wrapped with IRegisterListener.Stub.asInterface, so a
                    // listener from another process becomes a proxy and a null binder becomes
                    // null.
                    registerClient(IRegisterListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_generateMediaEngine:
                    data.enforceInterface(DESCRIPTOR);
                    IMediaEngine mediaResult = generateMediaEngine(data.readString());
                    reply.writeNoException();
                    reply.writeStrongBinder(mediaResult != null ? mediaResult.asBinder() : null);
                    return true;
                case TRANSACTION_clearMap:
                    data.enforceInterface(DESCRIPTOR);
                    clearMap(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_checkRecordPermission:
                    data.enforceInterface(DESCRIPTOR);
                    // The string result is written after the no-exception marker and may be null.
                    String permResult = checkRecordPermission();
                    reply.writeNoException();
                    reply.writeString(permResult);
                    return true;
                default:
                    // Unknown codes go to Binder, which handles its own built-in codes and
                    // otherwise returns false; the caller sees that as transact returning false,
                    // which triggers the Proxy fallback.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ITranslateServiceBinder {
            /**
             * Process-wide fallback shared by all Proxy instances and set through
             * Stub.setDefaultImpl; null unless set.
             */
            public static ITranslateServiceBinder sDefaultImpl;
            /**
             * Binder for the service object; every call is sent through it and asBinder returns
             * it.
             */
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public ITranslateEngine generateTranslateEngine(String engineData) throws android.os.RemoteException {
                ITranslateEngine result;
                // Parcels come from a pool and must be returned with recycle; the finally block
                // does so on both success and exception paths.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineData);
                    // Flags 0 makes a blocking two-way call. If transact returns false and a
                    // default implementation exists, the call is repeated locally with the same
                    // argument. Otherwise the reply is read, and readException rethrows any
                    // exception the service wrote before the result is taken.
                    if (this.mRemote.transact(TRANSACTION_generateTranslateEngine, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // ITranslateEngine.Stub.asInterface wraps the returned binder, so a null
                        // binder yields null and a same-process binder yields the local object.
                        result = ITranslateEngine.Stub.asInterface(reply.readStrongBinder());
                    } else {
                        result = Stub.getDefaultImpl().generateTranslateEngine(engineData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void checkSauUpdate(String engineData) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineData);
                    // Void calls still wait for the reply so readException can surface a failure
                    // raised by the service.
                    if (this.mRemote.transact(TRANSACTION_checkSauUpdate, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().checkSauUpdate(engineData);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IRtasrEngine generateRtasrEngine(String engineData) throws android.os.RemoteException {
                IRtasrEngine result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineData);
                    if (this.mRemote.transact(TRANSACTION_generateRtasrEngine, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Same unpacking as the translate engine, using the IRtasrEngine wrapper.
                        result = IRtasrEngine.Stub.asInterface(reply.readStrongBinder());
                    } else {
                        result = Stub.getDefaultImpl().generateRtasrEngine(engineData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IAsrEngine generateAsrEngine(String engineData) throws android.os.RemoteException {
                IAsrEngine result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineData);
                    if (this.mRemote.transact(TRANSACTION_generateAsrEngine, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = IAsrEngine.Stub.asInterface(reply.readStrongBinder());
                    } else {
                        result = Stub.getDefaultImpl().generateAsrEngine(engineData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public ITtsEngine generateTtsEngine(String engineData) throws android.os.RemoteException {
                ITtsEngine result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineData);
                    if (this.mRemote.transact(TRANSACTION_generateTtsEngine, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = ITtsEngine.Stub.asInterface(reply.readStrongBinder());
                    } else {
                        result = Stub.getDefaultImpl().generateTtsEngine(engineData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void registerClient(IRegisterListener listener) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder; the service side turns it back
                    // into null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(TRANSACTION_registerClient, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerClient(listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IMediaEngine generateMediaEngine(String engineData) throws android.os.RemoteException {
                IMediaEngine result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The string is the sole argument after the token, matching the single
                    // readString in the service's handler for this code.
                    data.writeString(engineData);
                    if (this.mRemote.transact(TRANSACTION_generateMediaEngine, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = IMediaEngine.Stub.asInterface(reply.readStrongBinder());
                    } else {
                        result = Stub.getDefaultImpl().generateMediaEngine(engineData);
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void clearMap(String engineData) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(engineData);
                    if (this.mRemote.transact(TRANSACTION_clearMap, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        // The fallback receives the original argument rather than the Parcel.
                        Stub.getDefaultImpl().clearMap(engineData);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String checkRecordPermission() throws android.os.RemoteException {
                String result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No argument follows the token, matching the service handler, which reads
                    // nothing before calling the implementation.
                    if (this.mRemote.transact(TRANSACTION_checkRecordPermission, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Read after readException because the service writes the no-exception
                        // marker first.
                        result = reply.readString();
                    } else {
                        result = Stub.getDefaultImpl().checkRecordPermission();
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
