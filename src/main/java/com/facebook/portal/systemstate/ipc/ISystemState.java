/*
 * Defines the system state binder interface with its Stub and Proxy classes. The two queries
 * return a boolean, which the service writes as int 1 or 0 after the no-exception header. The two
 * callback methods pass a callback binder that the receiving side rebuilds with
 * ISystemStateCallback.Stub.asInterface. All four are synchronous two-way transactions, so Proxy
 * calls block until the service replies and rethrow any exception it reports.
 */
package com.facebook.portal.systemstate.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The device's system state service: camera and microphone state, and their changes. */
public interface ISystemState extends IInterface {
    /**
     * Written as the interface token by the Proxy and checked by each Stub case, and returned for
     * INTERFACE_TRANSACTION; both processes must agree on it.
     */
    String DESCRIPTOR = "com.facebook.portal.systemstate.ipc.ISystemState";

    boolean isCameraEnabled() throws RemoteException;
    boolean isMicrophoneEnabled() throws RemoteException;
    void registerCallback(ISystemStateCallback callback) throws RemoteException;
    void unregisterCallback(ISystemStateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ISystemState
    {
        public Stub()
        {
            // Attaching itself lets a same-process asInterface return this object instead of a
            // Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder returns null and a same-process binder returns its own implementation.
         * Every other binder gets a new Proxy on each call.
         */
        public static ISystemState asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ISystemState))) {
                return ((ISystemState)iin);
            }
            return new Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each known code checks the interface token before reading arguments and writes the
            // no-exception header only after the method returns.
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isCameraEnabled:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isCameraEnabled();
                    reply.writeNoException();
                    // The boolean goes back as int 1 or 0, which the Proxy's readBoolean turns
                    // back into a boolean.
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_isMicrophoneEnabled:
                {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isMicrophoneEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result)?(1):(0)));
                    return true;
                }
                case TRANSACTION_registerCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // For a binder from another process, asInterface builds a new Proxy on each
                    // call. A register and a later unregister of the same callback therefore
                    // arrive as different objects, and only their asBinder values are the same.
                    this.registerCallback(ISystemStateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.unregisterCallback(ISystemStateCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                }
                default:
                {
                    // Any other code, including an unknown one, falls back to Binder's default
                    // handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        /**
         * Each Proxy method sends one of these codes, and the Stub's switch must list the same
         * values.
         */
        static final int TRANSACTION_isCameraEnabled = 1;
        static final int TRANSACTION_isMicrophoneEnabled = 2;
        static final int TRANSACTION_registerCallback = 3;
        static final int TRANSACTION_unregisterCallback = 4;

        private static class Proxy implements ISystemState
        {
            private final IBinder mRemote;
            Proxy(IBinder remote)
            {
                mRemote = remote;
            }
            @Override public IBinder asBinder()
            {
                return mRemote;
            }
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }
            @Override public boolean isCameraEnabled() throws RemoteException
            {
                return readBoolean(TRANSACTION_isCameraEnabled);
            }
            @Override public boolean isMicrophoneEnabled() throws RemoteException
            {
                return readBoolean(TRANSACTION_isMicrophoneEnabled);
            }
            @Override public void registerCallback(ISystemStateCallback callback) throws RemoteException
            {
                sendCallback(TRANSACTION_registerCallback, callback);
            }
            @Override public void unregisterCallback(ISystemStateCallback callback) throws RemoteException
            {
                sendCallback(TRANSACTION_unregisterCallback, callback);
            }
            /** Sends a query without arguments and reads the boolean the service answers. */
            private boolean readBoolean(int code) throws RemoteException
            {
                // Both parcels come from the pool and are recycled in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                    // Any non-zero int is read as true.
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
            /** Sends the callback's binder and waits for the service to take it. */
            private void sendCallback(int code, ISystemStateCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub turns back into
                    // null before calling the service.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(code, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
