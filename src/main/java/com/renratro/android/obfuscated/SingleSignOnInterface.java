/*
 * Binder interface with one call, getAccountInfo, in stub-and-proxy form. A service subclasses
 * SingleSignOnStub and implements the call. Clients wrap a received IBinder with asInterface and
 * get either the stub itself in the same process or a SingleSignOnProxy, which marshals the
 * package name and reads back an optional AccountInfo. Both sides share the descriptor string,
 * FIRST_CALL_TRANSACTION as the call code, and a reply made of an exception header, an int
 * presence flag and, when that flag is 1, the AccountInfo.
 */
package com.renratro.android.obfuscated;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface SingleSignOnInterface extends IInterface {
    AccountInfo getAccountInfo(String packageName) throws RemoteException;

    public static abstract class SingleSignOnStub extends Binder implements SingleSignOnInterface {

        public static class SingleSignOnProxy implements SingleSignOnInterface {
            public IBinder remote;

            public SingleSignOnProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public AccountInfo getAccountInfo(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The stub side checks this descriptor with enforceInterface, so the two
                    // strings must match exactly.
                    data.writeInterfaceToken("com.renratro.android.lib.provisioning.sso.ISingleSignOnInterface");
                    data.writeString(packageName);
                    this.remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    // Rethrows an exception the remote side wrote into the reply, before any
                    // result is read.
                    reply.readException();
                    // A zero flag means the service returned null.
                    return reply.readInt() != 0 ? AccountInfo.CREATOR.createFromParcel(reply) : null;
                } finally {
                    // Recycled in finally, so both parcels go back to the pool even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public SingleSignOnStub() {
            attachInterface(this, "com.renratro.android.lib.provisioning.sso.ISingleSignOnInterface");
        }

        /**
         * A null binder gives null. A binder living in this process yields the local stub
         * directly; any other binder is wrapped in a proxy.
         */
        public static SingleSignOnInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Finds the object attached in the stub constructor. An object of another type
            // registered under the same descriptor still gets a proxy.
            IInterface iin = binder.queryLocalInterface("com.renratro.android.lib.provisioning.sso.ISingleSignOnInterface");
            if (iin != null) {
                if (iin instanceof SingleSignOnInterface) {
                    return (SingleSignOnInterface) iin;
                }
                return new SingleSignOnProxy(binder);
            }
            return new SingleSignOnProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION answers with the descriptor; any other code falls back to
            // Binder's default handling.
            if (code != IBinder.FIRST_CALL_TRANSACTION) {
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.renratro.android.lib.provisioning.sso.ISingleSignOnInterface");
                return true;
            }
            // Rejects a parcel whose descriptor does not match, before any argument is read.
            data.enforceInterface("com.renratro.android.lib.provisioning.sso.ISingleSignOnInterface");
            AccountInfo result = getAccountInfo(data.readString());
            // Written before the result so that the proxy's readException finds no exception.
            reply.writeNoException();
            if (result != null) {
                reply.writeInt(1);
                // PARCELABLE_WRITE_RETURN_VALUE tells writeToParcel that the object is being
                // written as a return value.
                result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            } else {
                reply.writeInt(0);
            }
            return true;
        }
    }
}
