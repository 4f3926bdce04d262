/*
 * Defines a one-way Binder interface that carries MetadataBundle updates between processes.
 * Callers get a receiver through Stub.asInterface. A receiver in the same process is returned
 * directly; otherwise a Proxy wraps the binder and writes each update into a Parcel. On the
 * receiving side, Stub.onTransact reads the bundle back and calls the implementor's onUpdate. When
 * a transaction fails, the Proxy falls back to a process-wide default implementation, which can be
 * installed once.
 */
package com.facebook.portal.smartcamera.metadata;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStreamingMetadataReceiver extends IInterface {
  public static abstract class Stub extends Binder implements IStreamingMetadataReceiver {

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    public static IStreamingMetadataReceiver asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin != null && iin instanceof IStreamingMetadataReceiver) {
        return (IStreamingMetadataReceiver) iin;
      }
      return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String descriptor = DESCRIPTOR;
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(descriptor);
          return true;
        case TRANSACTION_onUpdate: {
          // Rejects the call unless the parcel starts with this interface's token, which the Proxy
          // always writes first.
          data.enforceInterface(descriptor);
          MetadataBundle _arg0;
          // A leading int says whether a bundle follows: 0 means the sender passed null, matching
          // the marker written in Proxy.onUpdate.
          if (0 != data.readInt()) {
            _arg0 = MetadataBundle.CREATOR.createFromParcel(data);
          } else {
            _arg0 = null;
          }
          onUpdate(_arg0);
          return true;
        }
        default:
          return super.onTransact(code, data, reply, flags);
      }
    }

    private static class Proxy implements IStreamingMetadataReceiver {
      private IBinder mRemote;
      public static IStreamingMetadataReceiver sDefaultImpl;

      Proxy(IBinder remote) {
        mRemote = remote;
      }

      @Override
      public IBinder asBinder() {
        return mRemote;
      }

      @Override
      public void onUpdate(MetadataBundle delta) throws RemoteException {
        Parcel _data = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if (delta != null) {
            _data.writeInt(1);
            delta.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          // FLAG_ONEWAY makes transact return without waiting for the receiver, so no reply parcel
          // is supplied. The default implementation is called only when transact reports false.
          boolean _status = mRemote.transact(Stub.TRANSACTION_onUpdate, _data, null, IBinder.FLAG_ONEWAY);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().onUpdate(delta);
          }
        } finally {
          _data.recycle();
        }
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

    }

    static final int TRANSACTION_onUpdate = 1;

    /**
     * Once a default is stored, any further call throws, even with null. Passing null stores
     * nothing and returns false.
     */
    public static boolean setDefaultImpl(IStreamingMetadataReceiver impl) {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null) {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }

    public static IStreamingMetadataReceiver getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }

  }
  static final String DESCRIPTOR = "com.facebook.portal.smartcamera.metadata.IStreamingMetadataReceiver";

  public void onUpdate(MetadataBundle delta) throws RemoteException;

  public static class Default implements IStreamingMetadataReceiver {

    @Override
    public void onUpdate(MetadataBundle delta) throws RemoteException {
    }

    @Override
    public IBinder asBinder() {
      return null;
    }

  }

}
