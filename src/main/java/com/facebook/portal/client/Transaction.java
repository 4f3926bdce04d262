package com.facebook.portal.client;

import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.facebook.portal.tasks.CancellationToken;
import com.facebook.portal.tasks.TaskCompletionSource;

/**
 * An interface for defining remote service method calls.
 *
 * The call in {@link #execute(IBinder, TaskCompletionSource, CancellationToken)} does not need to occur asynchronously (on other executors or threads).
 * The method call will be asynchronously call when you queue the {@link Transaction}, {@link PortalClient#queue(Transaction)}.
 */
public interface Transaction<R> {
  /**
   * Runs on the worker thread, one transaction at a time. It must complete completionSource. If it
   * throws, the task fails with that exception unless it is already complete.
   */
  void execute(
      IBinder iBinder,
      TaskCompletionSource<R> completionSource,
      @Nullable CancellationToken cancellationToken)
      throws RemoteException;
}
