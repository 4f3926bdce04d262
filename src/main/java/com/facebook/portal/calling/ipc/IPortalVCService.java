/*
 * Defines the device's calling-service binder interface with its Stub and Proxy classes. The Proxy
 * turns each method into a transaction: first the interface token, then the arguments in a fixed
 * order. Each PortalCall or Bundle argument is preceded by an int presence flag. Stub.onTransact
 * reads the arguments back in the same order and calls the local implementation. Every transaction
 * is synchronous and its reply carries only success or an exception, so Proxy methods block until
 * the service returns and then rethrow what it reported. Codes 1 to 15 must stay contiguous,
 * because the Stub's range check uses the first and last constants.
 */
package com.facebook.portal.calling.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.facebook.portal.calling.ipc.model.PortalCall;

/**
 * The calling service of the device, as PortalVCClient calls it. The app tells the service of each
 * change to its calls and registers an {@link IPortalVCServiceCallback} to hear its requests.
 */
public interface IPortalVCService extends IInterface {
    /**
     * The Proxy writes this as the interface token and the Stub checks it with enforceInterface;
     * it is also the answer to INTERFACE_TRANSACTION, so both ends must use the same string.
     */
    String DESCRIPTOR = "com.facebook.portal.calling.ipc.IPortalVCService";

    void notifyCallStateUpdated(PortalCall call) throws RemoteException;
    void notifyStartCall(PortalCall call) throws RemoteException;
    void notifyEndCall(PortalCall call) throws RemoteException;
    void notifyAcceptCall(PortalCall call) throws RemoteException;
    void notifyRejectCall(PortalCall call) throws RemoteException;
    void notifyMuteMicrophone(PortalCall call) throws RemoteException;
    void notifyUnmuteMicrophone(PortalCall call) throws RemoteException;
    void notifyMuteCamera(PortalCall call) throws RemoteException;
    void notifyUnmuteCamera(PortalCall call) throws RemoteException;
    void notifyRaiseHand(PortalCall call) throws RemoteException;
    void notifyLowerHand(PortalCall call) throws RemoteException;

    /**
     * The token is sent as a strong binder alongside the stack type and callback;
     * unregisterCallback passes only the token.
     */
    void registerCallback(IBinder token, String stackType, IPortalVCServiceCallback callback) throws RemoteException;
    void unregisterCallback(IBinder token) throws RemoteException;

    void dispatch(PortalCall call, String methodId, Bundle payload) throws RemoteException;
    void dispatchWithStackType(String stackType, String methodId, Bundle payload) throws RemoteException;

    abstract class Stub extends Binder implements IPortalVCService
    {
        public Stub()
        {
            // Attaching itself lets queryLocalInterface return this object to callers in the same
            // process.
            this.attachInterface(this, DESCRIPTOR);
        }
        /**
         * A null binder yields null. A binder from the same process returns the implementation
         * itself, so calls become plain Java calls with no parceling. Any other binder is wrapped
         * in a new Proxy on every call.
         */
        public static IPortalVCService asInterface(IBinder obj)
        {
            if ((obj==null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin!=null)&&(iin instanceof IPortalVCService))) {
                return ((IPortalVCService)iin);
            }
            return new Proxy(obj);
        }
        @Override public IBinder asBinder()
        {
            return this;
        }
        @Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Handled before the range check and without reading data; the caller receives only
            // the descriptor string.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside 1..15 go to Binder's default handling, which covers the system
            // transaction codes and returns false for unknown ones.
            if (code < TRANSACTION_notifyCallStateUpdated || code > TRANSACTION_dispatchWithStackType) {
                return super.onTransact(code, data, reply, flags);
            }
            // The token is the first thing in the parcel, so it must be consumed before any
            // argument; a mismatch throws SecurityException.
            data.enforceInterface(DESCRIPTOR);
            switch (code)
            {
                // readCall consumes the presence flag and then, when the flag is non-zero, the
                // call itself.
                case TRANSACTION_notifyCallStateUpdated: this.notifyCallStateUpdated(readCall(data)); break;
                case TRANSACTION_notifyStartCall: this.notifyStartCall(readCall(data)); break;
                case TRANSACTION_notifyEndCall: this.notifyEndCall(readCall(data)); break;
                case TRANSACTION_notifyAcceptCall: this.notifyAcceptCall(readCall(data)); break;
                case TRANSACTION_notifyRejectCall: this.notifyRejectCall(readCall(data)); break;
                case TRANSACTION_notifyMuteMicrophone: this.notifyMuteMicrophone(readCall(data)); break;
                case TRANSACTION_notifyUnmuteMicrophone: this.notifyUnmuteMicrophone(readCall(data)); break;
                case TRANSACTION_notifyMuteCamera: this.notifyMuteCamera(readCall(data)); break;
                case TRANSACTION_notifyUnmuteCamera: this.notifyUnmuteCamera(readCall(data)); break;
                case TRANSACTION_notifyRaiseHand: this.notifyRaiseHand(readCall(data)); break;
                case TRANSACTION_notifyLowerHand: this.notifyLowerHand(readCall(data)); break;
                case TRANSACTION_registerCallback:
                {
                    // The read order of token, stack type and callback binder must match the order
                    // in which Proxy.registerCallback writes them.
                    IBinder _token = data.readStrongBinder();
                    String _stackType = data.readString();
                    // A null callback binder becomes a null callback, because asInterface returns
                    // null for null.
                    this.registerCallback(_token, _stackType, IPortalVCServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                }
                case TRANSACTION_unregisterCallback: this.unregisterCallback(data.readStrongBinder()); break;
                case TRANSACTION_dispatch:
                {
                    // The call, method id and payload are read in the order Proxy.dispatch writes
                    // them; either parcelable can arrive as null.
                    PortalCall _call = readCall(data);
                    String _methodId = data.readString();
                    this.dispatch(_call, _methodId, readBundle(data));
                    break;
                }
                case TRANSACTION_dispatchWithStackType:
                {
                    String _stackType = data.readString();
                    String _methodId = data.readString();
                    this.dispatchWithStackType(_stackType, _methodId, readBundle(data));
                    break;
                }
            }
            // Reached only when the method returns normally; Proxy's readException then finds no
            // exception and returns.
            reply.writeNoException();
            return true;
        }
        private static PortalCall readCall(Parcel data)
        {
            // A flag of 0 gives null without reading further; any non-zero flag parses a
            // PortalCall from the same position.
            return (0!=data.readInt()) ? PortalCall.CREATOR.createFromParcel(data) : null;
        }
        private static Bundle readBundle(Parcel data)
        {
            return (0!=data.readInt()) ? Bundle.CREATOR.createFromParcel(data) : null;
        }
        /**
         * The Stub's range check reads these values as one contiguous span, from
         * notifyCallStateUpdated = 1 to dispatchWithStackType = 15.
         */
        static final int TRANSACTION_notifyCallStateUpdated = 1;
        static final int TRANSACTION_notifyStartCall = 2;
        static final int TRANSACTION_notifyEndCall = 3;
        static final int TRANSACTION_notifyAcceptCall = 4;
        static final int TRANSACTION_notifyRejectCall = 5;
        static final int TRANSACTION_notifyMuteMicrophone = 6;
        static final int TRANSACTION_notifyUnmuteMicrophone = 7;
        static final int TRANSACTION_notifyMuteCamera = 8;
        static final int TRANSACTION_notifyUnmuteCamera = 9;
        static final int TRANSACTION_notifyRaiseHand = 10;
        static final int TRANSACTION_notifyLowerHand = 11;
        static final int TRANSACTION_registerCallback = 12;
        static final int TRANSACTION_unregisterCallback = 13;
        static final int TRANSACTION_dispatch = 14;
        static final int TRANSACTION_dispatchWithStackType = 15;

        private static class Proxy implements IPortalVCService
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
            @Override public void notifyCallStateUpdated(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyCallStateUpdated, call);
            }
            @Override public void notifyStartCall(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyStartCall, call);
            }
            @Override public void notifyEndCall(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyEndCall, call);
            }
            @Override public void notifyAcceptCall(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyAcceptCall, call);
            }
            @Override public void notifyRejectCall(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyRejectCall, call);
            }
            @Override public void notifyMuteMicrophone(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyMuteMicrophone, call);
            }
            @Override public void notifyUnmuteMicrophone(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyUnmuteMicrophone, call);
            }
            @Override public void notifyMuteCamera(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyMuteCamera, call);
            }
            @Override public void notifyUnmuteCamera(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyUnmuteCamera, call);
            }
            @Override public void notifyRaiseHand(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyRaiseHand, call);
            }
            @Override public void notifyLowerHand(PortalCall call) throws RemoteException
            {
                transactCall(TRANSACTION_notifyLowerHand, call);
            }
            @Override public void registerCallback(IBinder token, String stackType, IPortalVCServiceCallback callback) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                _data.writeString(stackType);
                // A null callback is sent as a null binder, which the Stub turns back into null.
                _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                transact(TRANSACTION_registerCallback, _data);
            }
            @Override public void unregisterCallback(IBinder token) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeStrongBinder(token);
                transact(TRANSACTION_unregisterCallback, _data);
            }
            @Override public void dispatch(PortalCall call, String methodId, Bundle payload) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                writeParcelable(_data, call);
                _data.writeString(methodId);
                writeParcelable(_data, payload);
                transact(TRANSACTION_dispatch, _data);
            }
            @Override public void dispatchWithStackType(String stackType, String methodId, Bundle payload) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeString(stackType);
                _data.writeString(methodId);
                writeParcelable(_data, payload);
                transact(TRANSACTION_dispatchWithStackType, _data);
            }
            /**
             * Shared by the eleven notify methods: each sends the token followed by the flagged
             * call.
             */
            private void transactCall(int code, PortalCall call) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                _data.writeInterfaceToken(DESCRIPTOR);
                writeParcelable(_data, call);
                transact(code, _data);
            }
            /**
             * For example, a null call writes the single int 0, so readCall returns null. A
             * non-null call writes 1 and then its own fields with flags 0.
             */
            private static void writeParcelable(Parcel data, android.os.Parcelable value)
            {
                if ((value!=null)) {
                    data.writeInt(1);
                    value.writeToParcel(data, 0);
                }
                else {
                    data.writeInt(0);
                }
            }
            /** Sends the request, waits for the reply and rethrows an exception the service sent. */
            private void transact(int code, Parcel data) throws RemoteException
            {
                Parcel _reply = Parcel.obtain();
                try {
                    // Flags 0 make this a blocking two-way call: the calling thread waits until
                    // the service's onTransact returns.
                    mRemote.transact(code, data, _reply, 0);
                    // Throws the exception the service wrote into the reply; on success it only
                    // consumes the no-exception header.
                    _reply.readException();
                }
                finally {
                    // Both parcels are recycled even when transact throws. The data parcel,
                    // obtained by the calling method, must not be used after this returns.
                    _reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
