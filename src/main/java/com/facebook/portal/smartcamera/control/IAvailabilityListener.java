package com.facebook.portal.smartcamera.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Notified of transitions of the smart camera control from available to unavailable and/or vice
 * versa.
 */
public interface IAvailabilityListener extends IInterface {

    String DESCRIPTOR = "com.facebook.portal.smartcamera.control.IAvailabilityListener";

    /**
     * Called when the smart camera control is made available or removed.
     *
     * @param available true if the smart camera control is available, false otherwise
     */
    void onAvailabilityChange(boolean available) throws RemoteException;

    /**
     * Local side; incoming transactions are dispatched to the subclass's onAvailabilityChange.
     */
    abstract class Stub extends Binder implements IAvailabilityListener {

        /**
         * Proxy and Stub must agree on this code; keep it stable when methods are added.
         */
        static final int TRANSACTION_onAvailabilityChange = (FIRST_CALL_TRANSACTION + 0);

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IAvailabilityListener interface, generating a proxy if
         * needed.
         */
        public static IAvailabilityListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the same process the local object is returned directly with no parcelling;
            // otherwise a Proxy wraps the binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IAvailabilityListener) {
                return (IAvailabilityListener) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onAvailabilityChange:
                {
                    // Throws SecurityException unless the caller wrote this descriptor as its
                    // interface token.
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints; any non-zero value reads as true.
                    _arg0 = (0 != data.readInt());
                    this.onAvailabilityChange(_arg0);
                    return true;
                }
                default:
                {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IAvailabilityListener {
            private IBinder mRemote;
            public static IAvailabilityListener sDefaultImpl;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onAvailabilityChange(boolean available) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((available) ? (1) : (0)));
                    // Oneway: the call does not wait for the remote side, and there is no reply
                    // parcel.
                    boolean _status =
                            mRemote.transact(
                                    Stub.TRANSACTION_onAvailabilityChange, _data, null, FLAG_ONEWAY);
                    // A false status means the code went unhandled; only then is the default
                    // implementation called locally.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onAvailabilityChange(available);
                        return;
                    }
                } finally {
                    // Returns the parcel to the pool on every path.
                    _data.recycle();
                }
            }
        }

        /**
         * Settable at most once per process; a null impl is ignored and returns false.
         */
        public static boolean setDefaultImpl(IAvailabilityListener impl) {
            // Only one user of this interface can use this function
            // at a time. This is a heuristic to detect if two different
            // users in the same process use this function.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IAvailabilityListener getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    @SuppressWarnings("unused")
    class Default implements IAvailabilityListener {
        @Override
        public void onAvailabilityChange(boolean available) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
