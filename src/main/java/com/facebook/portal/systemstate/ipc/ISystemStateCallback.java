/*
 * Defines the binder interface through which the system state service reports camera and
 * microphone changes, with its Stub and Proxy classes. The Proxy sends each change as a one-way
 * transaction carrying the interface token and 1 or 0, and the Stub reads the int and calls the
 * matching local method. Because the calls are one-way, the sender does not wait, nothing is
 * written back, and an exception in the receiver never reaches the sender.
 */
package com.facebook.portal.systemstate.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Told by the system state service when the camera or microphone is enabled or disabled. */
public interface ISystemStateCallback extends IInterface {
    String DESCRIPTOR = "com.facebook.portal.systemstate.ipc.ISystemStateCallback";

    void onCameraStateChanged(boolean enabled) throws RemoteException;
    void onMicrophoneStateChanged(boolean enabled) throws RemoteException;

    abstract class Stub extends Binder implements ISystemStateCallback
    {
        public Stub()
        {
            // Attaching itself lets a same-process asInterface return this object, so local
            // notifications become direct method calls.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder gives null, a local binder gives its implementation, and any other binder
         * is wrapped in a new Proxy.
         */
        public static ISystemStateCallback asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof ISystemStateCallback))) {
                return ((ISystemStateCallback)iin);
            }
            return new Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onCameraStateChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // No reply is written because the Proxy sends these one-way with a null reply
                    // parcel; any non-zero int means enabled.
                    this.onCameraStateChanged(0!=data.readInt());
                    return true;
                }
                case TRANSACTION_onMicrophoneStateChanged:
                {
                    data.enforceInterface(DESCRIPTOR);
                    this.onMicrophoneStateChanged(0!=data.readInt());
                    return true;
                }
                default:
                {
                    // Codes other than 1 and 2 go to Binder's default handling, which answers the
                    // system codes and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
        static final int TRANSACTION_onCameraStateChanged = 1;
        static final int TRANSACTION_onMicrophoneStateChanged = 2;

        private static class Proxy implements ISystemStateCallback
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
            @Override public void onCameraStateChanged(boolean enabled) throws RemoteException
            {
                transact(TRANSACTION_onCameraStateChanged, enabled);
            }
            @Override public void onMicrophoneStateChanged(boolean enabled) throws RemoteException
            {
                transact(TRANSACTION_onMicrophoneStateChanged, enabled);
            }
            private void transact(int code, boolean enabled) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled)?(1):(0)));
                    // FLAG_ONEWAY returns as soon as the transaction is queued. It can still throw
                    // RemoteException, for example when the receiving process has died.
                    mRemote.transact(code, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    // Only the data parcel needs recycling, since a one-way call uses no reply
                    // parcel.
                    _data.recycle();
                }
            }
        }
    }
}
