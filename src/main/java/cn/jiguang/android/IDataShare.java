/*
 * Binder plumbing for the two cross-process calls. Proxy writes the interface token, component,
 * action and bundle into a parcel and transacts. Stub.onTransact on the serving side reads them
 * back in the same order and calls the real implementation. execute is a two-way call that returns
 * a bundle. onAction is one-way, so its caller gets neither a reply nor a remote exception.
 */
package cn.jiguang.android;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The calls one process of the app makes into the core of another (cn.jpush.android.service.DataShare
 * serves them), in the form AIDL gives.
 */
public interface IDataShare extends IInterface {

    /** Runs the action on the component there and gives back its answer. */
    Bundle execute(String component, String action, Bundle data) throws RemoteException;

    /** Hands the action to the component there without waiting for an answer. */
    void onAction(String component, String action, Bundle data) throws RemoteException;

    abstract class Stub extends Binder implements IDataShare {
        private static final String DESCRIPTOR = "cn.jiguang.android.IDataShare";
        /**
         * Codes of the two transactions; Proxy and onTransact must agree on them, and swapping
         * them would route calls to the wrong method.
         */
        static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAction = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the object itself when the binder lives in this process, which skips parcels
         * entirely; otherwise it wraps the remote binder in a Proxy. A null binder gives null.
         */
        public static IDataShare asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDataShare) {
                return (IDataShare) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_execute: {
                    // Throws SecurityException when the parcel's token is not this descriptor, so
                    // a parcel meant for another interface is not misread.
                    data.enforceInterface(DESCRIPTOR);
                    String component = data.readString();
                    String action = data.readString();
                    // Fields are read in exactly the order Proxy.execute writes them: component,
                    // then action, then the bundle.
                    Bundle result = execute(component, action, data.readBundle(getClass().getClassLoader()));
                    // The no-exception marker must come before the result, because Proxy.execute
                    // calls readException before readBundle.
                    reply.writeNoException();
                    reply.writeBundle(result);
                    return true;
                }
                case TRANSACTION_onAction: {
                    data.enforceInterface(DESCRIPTOR);
                    String component = data.readString();
                    String action = data.readString();
                    onAction(component, action, data.readBundle(getClass().getClassLoader()));
                    // No reply is written, because the caller sends this one-way and reads nothing
                    // back.
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder, which handles the system's own
                    // transactions such as the interface query.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDataShare {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle execute(String component, String action, Bundle data) throws RemoteException {
                Parcel in = Parcel.obtain();
                Parcel out = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeString(component);
                    in.writeString(action);
                    in.writeBundle(data);
                    remote.transact(TRANSACTION_execute, in, out, 0);
                    // Rethrows an exception that the serving side wrote into the reply in place of
                    // the no-exception marker.
                    out.readException();
                    return out.readBundle(getClass().getClassLoader());
                } finally {
                    // Both parcels go back to the pool whether the call returns or throws.
                    out.recycle();
                    in.recycle();
                }
            }

            @Override
            public void onAction(String component, String action, Bundle data) throws RemoteException {
                Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeString(component);
                    in.writeString(action);
                    in.writeBundle(data);
                    // FLAG_ONEWAY returns without waiting for the other side, so no reply parcel
                    // is passed.
                    remote.transact(TRANSACTION_onAction, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }
        }
    }
}
