package com.facebook.portal.smartcamera.control;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback that is notified about changes to the state of the control session.
 */
public interface IControlStateCallback extends IInterface {

  String DESCRIPTOR = "com.facebook.portal.smartcamera.control.IControlStateCallback";

  /**
   * Called when an existing control connection is disconnected.
   */
  void onDisconnected() throws RemoteException;

  /**
   * Local side; an incoming onDisconnected transaction calls the subclass's onDisconnected.
   */
  abstract class Stub extends Binder implements IControlStateCallback {

    /**
     * Must match the code the Proxy sends; keep it stable when methods are added.
     */
    static final int TRANSACTION_onDisconnected = (FIRST_CALL_TRANSACTION + 0);

    /** Construct the stub at attach it to the interface. */
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an IControlStateCallback interface, generating a proxy if needed.
     */
    public static IControlStateCallback asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      // Same-process callers get the local object directly; others get a Proxy over the binder.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IControlStateCallback) {
        return (IControlStateCallback) iin;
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
        case TRANSACTION_onDisconnected:
          {
            // Throws SecurityException unless the caller wrote this descriptor as its interface
            // token.
            data.enforceInterface(DESCRIPTOR);
            this.onDisconnected();
            return true;
          }
        default:
          {
            return super.onTransact(code, data, reply, flags);
          }
      }
    }

    private static class Proxy implements IControlStateCallback {
      private IBinder mRemote;
      public static IControlStateCallback sDefaultImpl;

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
      public void onDisconnected() throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Oneway call with no arguments and no reply; a false status means the code went
          // unhandled and falls back to the default implementation, if one is set.
          boolean _status =
              mRemote.transact(Stub.TRANSACTION_onDisconnected, _data, null, FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onDisconnected();
            return;
          }
        } finally {
          // Returns the parcel to the pool on every path.
          _data.recycle();
        }
      }
    }

    /**
     * Settable at most once per process; null is ignored and returns false.
     */
    public static boolean setDefaultImpl(IControlStateCallback impl) {
      // Only one user of this interface can use this function
      // at a time. This is a heuristic to detect if two different
      // users in the same process use this function.
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IControlStateCallback getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }

  @SuppressWarnings("unused")
  class Default implements IControlStateCallback {

    @Override
    public void onDisconnected() throws RemoteException {}

    @Override
    public IBinder asBinder() {
      return null;
    }
  }
}
