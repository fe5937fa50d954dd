/*
 * Lets a media engine object cross binder without methods. A service-side Stub registers under the
 * descriptor. asInterface returns the local Stub when the binder is in this process, and otherwise
 * a Proxy around the remote binder. Transactions other than the descriptor query are left to
 * Binder.
 */
package com.coloros.translate.engine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Media engine of generateMediaEngine, which answers null today. It carries no method of its
 * own.
 */
public interface IMediaEngine extends IInterface {
    String DESCRIPTOR = "com.coloros.translate.engine.IMediaEngine";

    public static abstract class Stub extends Binder implements IMediaEngine {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMediaEngine asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A null binder gives null above; a local match avoids wrapping.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface instanceof IMediaEngine) {
                return (IMediaEngine) iface;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answering the interface query with the descriptor lets a remote side confirm which
            // interface it holds.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements IMediaEngine {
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
