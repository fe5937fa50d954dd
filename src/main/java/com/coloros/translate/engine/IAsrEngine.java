/*
 * Binder plumbing for an engine object that exposes no calls. Stub ties the local object to the
 * descriptor. asInterface turns a received binder into that local object or into a Proxy that only
 * holds the remote binder. The only transaction answered is the interface query, which replies
 * with the descriptor.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One-shot speech recognition engine handed to a client by generateAsrEngine. It carries no method
 * of its own; it crosses the binder as an object the client can hold.
 */
public interface IAsrEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.IAsrEngine";

    public static abstract class Stub extends Binder implements IAsrEngine {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAsrEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Within the same process this finds the attached Stub, so no proxy is created.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IAsrEngine) {
                return (IAsrEngine) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Every other code goes to Binder's own handling.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IAsrEngine {
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }
        }
    }
}
