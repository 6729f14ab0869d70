/* Stub: the AIDL interface the on-device payment app exports for POSLink requests (init, one JSON
 * request and reply, abort), written as the AIDL tool writes it: Stub extends Binder, asInterface, Proxy. */
package com.pax.us.pay.std.ecr;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface POSLinkBridge extends IInterface {
    String init() throws RemoteException;

    String doTrans(String json) throws RemoteException;

    void abortTrans() throws RemoteException;

    abstract class Stub extends Binder implements POSLinkBridge {
        private static final String DESCRIPTOR = "com.pax.us.pay.std.ecr.POSLinkBridge";
        static final int TRANSACTION_init = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_doTrans = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_abortTrans = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static POSLinkBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof POSLinkBridge) {
                return (POSLinkBridge) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_init || code > TRANSACTION_abortTrans) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String result = null;
            if (code == TRANSACTION_init) {
                result = init();
            } else if (code == TRANSACTION_doTrans) {
                result = doTrans(data.readString());
            } else {
                abortTrans();
            }
            reply.writeNoException();
            if (code != TRANSACTION_abortTrans) {
                reply.writeString(result);
            }
            return true;
        }

        /**
         * Unlike the Proxy that the AIDL tool generates, this one has no getInterfaceDescriptor
         * method, so DESCRIPTOR is never returned to a caller.
         */
        private static class Proxy implements POSLinkBridge {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            private String call(int code, String arg, boolean hasResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (code == TRANSACTION_doTrans) {
                        data.writeString(arg);
                    }
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return hasResult ? reply.readString() : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String init() throws RemoteException {
                return call(TRANSACTION_init, null, true);
            }

            @Override
            public String doTrans(String json) throws RemoteException {
                return call(TRANSACTION_doTrans, json, true);
            }

            @Override
            public void abortTrans() throws RemoteException {
                call(TRANSACTION_abortTrans, null, false);
            }
        }
    }
}
