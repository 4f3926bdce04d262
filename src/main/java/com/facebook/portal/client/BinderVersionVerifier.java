package com.facebook.portal.client;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * Used to verify that {@link IBinder} is compatible with the {@link PortalClient}
 * before usage. Verifier implementation depends on binder interface and its functionality.
 * If implementation throws {@link RemoteException} the queued transactions fail.
 */
public interface BinderVersionVerifier {
  /**
   * Returning false fails queued transactions with SERVICE_INCOMPATIBLE. Throwing RemoteException
   * fails them with SERVICE_INVALID.
   */
  boolean isCompatible(IBinder iBinder) throws RemoteException;
}
