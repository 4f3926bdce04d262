/*
 * Runs queued transactions against a bound service on its own HandlerThread. queue() may be called
 * from any thread: it adds a holder to a concurrent queue and posts a message. MyHandler, on the
 * worker looper, binds on demand, runs holders one per message once a binder exists, and fails the
 * whole queue when binding fails. BinderConnection events arrive through BinderConnectionListener,
 * which reposts them onto the same looper, so mIBinder and mIsConnecting are read and written only
 * there. Destroy rejects new work, fails pending work, unbinds and stops the looper.
 */
package com.facebook.portal.client;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.facebook.portal.tasks.CancellationToken;
import com.facebook.portal.tasks.Task;
import com.facebook.portal.tasks.TaskCompletionSource;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * TransactionWorker operates as follows:
 * 1) bind the Service upon entry into the queue;
 * 2) receives onConnected or timeout before use;
 * 3) starts processing entries of the queue;
 * 4) responsible for handling service e.g. disconnect
 *    if transaction queue is empty;
 */
class TransactionWorker {
  private final BinderConnection mConnection;
  private final Handler mHandler;
  /**
   * Raw holders, offered by caller threads in queue() and polled only on the worker looper; that
   * is why the queue is concurrent.
   */
  private final Queue<TransactionHolder> mQueue = new ConcurrentLinkedQueue<>();
  private final boolean mDisconnectOnEmptyTransactionQueue;
  @Nullable private final BinderVersionVerifier mBinderVersionVerifier;
  @Nullable private final ConnectionListener mConnectionListener;
  /**
   * Set once by onDestroy and read by queue() under the same lock, so a transaction is either
   * queued before destruction and then flushed, or rejected at once.
   */
  @GuardedBy("this")
  private boolean mRejectTransactions;

  /**
   * Idle delay before unbinding; it takes effect only when the disconnect-on-empty-queue option is
   * set.
   */
  private static final long EMPTY_TRANSACTION_QUEUE_DISCONNECT_TIMEOUT = 20_000; // 20sec

  private static final int MSG_ON_CONNECTED = 1;
  private static final int MSG_ON_DISCONNECTED = 2;
  private static final int MSG_ON_FAILED_TO_CONNECT_TIMEOUT = 3;
  private static final int MSG_ON_FAILED_TO_CONNECT_NULL_BINDER = 4;
  private static final int MSG_ON_BINDING_DIED = 5;
  private static final int MSG_ON_TRANSACTION_ADDED = 6;
  private static final int MSG_ON_EXECUTE_NEXT_TRANSACTION = 7;
  private static final int MSG_ON_EMPTY_TRANSACTION_QUEUE_DISCONNECT_TIMEOUT = 8;
  private static final int MSG_ON_DESTROY = 9;
  private static final int MSG_ON_SERVICE_NOT_FOUND = 10;
  private static final int MSG_ON_SECURITY_EXCEPTION = 11;

  public static TransactionWorker newInstance(
      Context context,
      Intent intent,
      @Nullable BinderVersionVerifier binderVersionVerifier,
      PortalClient.Options options) {
    // The thread is started here and stopped only when onDestroy quits its looper, so each worker
    // owns one thread for its lifetime.
    BinderConnection connection = new BinderConnection(context, intent, options.mPlatformService);
    HandlerThread handlerThread = new HandlerThread("TransactionWorker");
    handlerThread.start();
    Looper looper = handlerThread.getLooper();
    return new TransactionWorker(connection, looper, binderVersionVerifier, options);
  }

  TransactionWorker(
      BinderConnection connection,
      Looper looper,
      @Nullable BinderVersionVerifier binderVersionVerifier,
      PortalClient.Options options) {
    mHandler = new MyHandler(looper);
    mConnection = connection;
    mBinderVersionVerifier = binderVersionVerifier;
    mDisconnectOnEmptyTransactionQueue = options.mDisconnectOnEmptyTransactionQueue;
    mConnectionListener = options.mConnectionListener;
  }

  public void initialize() {
    mConnection.setListener(new BinderConnectionListener());
  }

  public void postDestroy() {
    mHandler.sendEmptyMessage(MSG_ON_DESTROY);
  }

  private void postOnConnected(IBinder binder) {
    mHandler.sendMessage(mHandler.obtainMessage(MSG_ON_CONNECTED, binder));
  }

  private void postOnDisconnected() {
    mHandler.sendEmptyMessage(MSG_ON_DISCONNECTED);
  }

  private void postFailedToConnectTimeout() {
    mHandler.sendEmptyMessage(MSG_ON_FAILED_TO_CONNECT_TIMEOUT);
  }

  private void postServiceNotFound() {
    mHandler.sendEmptyMessage(MSG_ON_SERVICE_NOT_FOUND);
  }

  private void postSecurityException() {
    mHandler.sendEmptyMessage(MSG_ON_SECURITY_EXCEPTION);
  }

  private void postFailedToConnectNullBinder() {
    mHandler.sendEmptyMessage(MSG_ON_FAILED_TO_CONNECT_NULL_BINDER);
  }

  private void postOnBindingDied() {
    mHandler.sendEmptyMessage(MSG_ON_BINDING_DIED);
  }

  /**
   * New work cancels a pending idle disconnect. Duplicate added messages collapse into one,
   * because a single run drains the queue by reposting itself.
   */
  private void postTransactionAdded() {
    mHandler.removeMessages(MSG_ON_EMPTY_TRANSACTION_QUEUE_DISCONNECT_TIMEOUT);
    mHandler.removeMessages(MSG_ON_TRANSACTION_ADDED);
    mHandler.sendEmptyMessage(MSG_ON_TRANSACTION_ADDED);
  }

  /**
   * Removing before sending keeps at most one execute message pending.
   */
  private void postExecuteNextTransaction() {
    mHandler.removeMessages(MSG_ON_EXECUTE_NEXT_TRANSACTION);
    mHandler.sendEmptyMessage(MSG_ON_EXECUTE_NEXT_TRANSACTION);
  }

  /**
   * Restarts the 20-second timer on each empty check; whether it unbinds is decided when it fires.
   */
  private void scheduleDisconnectOnEmptyTransactionQueue() {
    mHandler.removeMessages(MSG_ON_EMPTY_TRANSACTION_QUEUE_DISCONNECT_TIMEOUT);
    mHandler.sendEmptyMessageDelayed(
        MSG_ON_EMPTY_TRANSACTION_QUEUE_DISCONNECT_TIMEOUT,
        EMPTY_TRANSACTION_QUEUE_DISCONNECT_TIMEOUT);
  }

  public <R> Task<R> queue(
      Transaction<R> transaction, @Nullable CancellationToken cancellationToken) {
    // The task is returned even when rejected; in that case it has already failed with
    // CLIENT_DESTROYED.
    final TaskCompletionSource<R> source = new TaskCompletionSource<>();
    synchronized (this) {
      if (mRejectTransactions) {
        source.setFailure(new PortalTaskException(PortalTaskException.CLIENT_DESTROYED));
      } else {
        mQueue.offer(new TransactionHolder<>(source, transaction, cancellationToken));
        postTransactionAdded();
      }
    }
    return source.getTask();
  }

  private class MyHandler extends Handler {
    /**
     * mIsConnecting stops repeat bind() calls while a bind is in flight or the system is
     * reconnecting; a non-null mIBinder means transactions may run.
     */
    private boolean mIsConnecting;
    @Nullable private IBinder mIBinder;

    public MyHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_ON_CONNECTED:
          onConnected((IBinder)msg.obj);
          break;
        case MSG_ON_DISCONNECTED:
          onDisconnected();
          break;
        case MSG_ON_FAILED_TO_CONNECT_TIMEOUT:
          onFailedToConnectTimeout();
          break;
        case MSG_ON_FAILED_TO_CONNECT_NULL_BINDER:
          onFailedToConnectNullBinder();
          break;
        case MSG_ON_BINDING_DIED:
          onBindingDied();
          break;
        case MSG_ON_TRANSACTION_ADDED:
          onTransactionAdded();
          break;
        case MSG_ON_EXECUTE_NEXT_TRANSACTION:
          onExecuteNextTransaction();
          break;
        case MSG_ON_EMPTY_TRANSACTION_QUEUE_DISCONNECT_TIMEOUT:
          onEmptyTransactionQueueDisconnectTimeout();
          break;
        case MSG_ON_DESTROY:
          onDestroy();
          break;
        case MSG_ON_SERVICE_NOT_FOUND:
          onFailedServiceNotFound();
          break;
        case MSG_ON_SECURITY_EXCEPTION:
          onFailedSecurityException();
          break;
      }
    }

    private void onConnected(IBinder iBinder) {
      // The binder is stored before verification. A failed check clears it again through onFailed,
      // which fails queued tasks, and later transactions call mConnection.bind() again.
      mIBinder = iBinder;
      mIsConnecting = false;
      int error = verifyBinderVersion(iBinder);
      if (error != 0) {
        onFailed(error);
        return;
      }
      if (mConnectionListener != null) {
        mConnectionListener.onConnected();
      }
      // Starts draining anything that was queued while connecting.
      postExecuteNextTransaction();
    }

    /**
     * Returns 0 when compatible or when no verifier was given, otherwise an error code: false
     * gives SERVICE_INCOMPATIBLE (4) and a RemoteException gives SERVICE_INVALID (3).
     */
    private int verifyBinderVersion(IBinder iBinder) {
      if (mBinderVersionVerifier != null) {
        try {
          boolean isCompatible = mBinderVersionVerifier.isCompatible(iBinder);
          if (isCompatible) {
            return 0;
          } else {
            return PortalTaskException.SERVICE_INCOMPATIBLE;
          }
        } catch (RemoteException remoteException) {
          return PortalTaskException.SERVICE_INVALID;
        }
      }
      return 0;
    }

    private void onFailedServiceNotFound() {
      onFailed(PortalTaskException.SERVICE_INVALID);
    }

    private void onFailedSecurityException() {
      onFailed(PortalTaskException.SECURITY_EXCEPTION);
    }

    /**
     * Timeout, service not found and null binder all map to SERVICE_INVALID. For timeout and null
     * binder, BinderConnection has already released the binding.
     */
    private void onFailedToConnectTimeout() {
      onFailed(PortalTaskException.SERVICE_INVALID);
    }

    private void onFailedToConnectNullBinder() {
      onFailed(PortalTaskException.SERVICE_INVALID);
    }

    /**
     * Queued tasks fail before the TYPE_UNBOUND notice. BinderConnection has already unbound, so
     * its own unbind returns early.
     */
    private void onBindingDied() {
      onFailed(PortalTaskException.SERVICE_BINDING_DIED);
      onUnbind();
    }

    /**
     * Clears the binder and resets mIsConnecting, so the next queued transaction starts a bind
     * again.
     */
    private void onFailed(int errorCode) {
      mIBinder = null;
      mIsConnecting = false;
      flushQueue(new PortalTaskException(errorCode));
    }

    private void onDisconnected() {
      mIBinder = null;
      // Marked as connecting rather than idle because the binding is kept and the system may
      // reconnect. New transactions wait in the queue for MSG_ON_CONNECTED instead of binding
      // again.
      mIsConnecting = true;
      if (mConnectionListener != null) {
        mConnectionListener.onDisconnected(
            ConnectionListener.DisconnectionType.TYPE_SUSPENDED);
      }
    }

    /**
     * BinderConnection ignores the unbind when nothing is bound. TYPE_UNBOUND is reported, and the
     * next queued transaction binds again.
     */
    private void onUnbind() {
      mConnection.unbind();
      mIsConnecting = false;
      mIBinder = null;
      if (mConnectionListener != null) {
        mConnectionListener.onDisconnected(
            ConnectionListener.DisconnectionType.TYPE_UNBOUND);
      }
    }

    private void onTransactionAdded() {
      onExecuteNextTransaction();
    }

    private void onExecuteNextTransaction() {
      // An empty queue always schedules the idle check, even when idle disconnect is off; the flag
      // is tested only when it fires.
      if (mQueue.isEmpty()) {
        scheduleDisconnectOnEmptyTransactionQueue();
        return;
      }

      // Without a binder, work stays queued: bind() is sent once, and the connected, failure or
      // timeout message later resumes or flushes the queue.
      if (mIBinder == null) {
        if (!mIsConnecting) {
          mConnection.bind();
          mIsConnecting = true;
        }
        return;
      }

      // Runs one holder per message and then reposts, so connection, failure and destroy messages
      // can interleave between transactions.
      @Nullable TransactionHolder transactionHolder = mQueue.poll();
      if (transactionHolder != null) {
        Transaction transaction = transactionHolder.getTransaction();
        TaskCompletionSource source = transactionHolder.getTaskCompletionSource();
        @Nullable CancellationToken token = transactionHolder.getToken();
        executeTransaction(
            transaction, mIBinder, source, token);
      }
      postExecuteNextTransaction();
    }

    private void executeTransaction(
        Transaction transaction,
        IBinder iBinder,
        TaskCompletionSource taskCompletionSource,
        @Nullable CancellationToken cancellationToken
    ) {
      // A task cancelled while it waited in the queue is dropped without calling the service.
      if (taskCompletionSource.getTask().isCanceled()) {
        return;
      }
      // Any exception from execute, RemoteException included, fails the task unless the
      // transaction already completed it.
      try {
        transaction.execute(iBinder, taskCompletionSource, cancellationToken);
      } catch (Exception ex) {
        if (!taskCompletionSource.getTask().isComplete()) {
          taskCompletionSource.setFailure(ex);
        }
      }
    }

    /**
     * Rechecks the queue because work may have arrived since the timer was set; an unbind here
     * reports TYPE_UNBOUND.
     */
    private void onEmptyTransactionQueueDisconnectTimeout() {
      if (mDisconnectOnEmptyTransactionQueue && mQueue.isEmpty()) {
        onUnbind();
      }
    }

    private void onDestroy() {
      // The flag is set under the lock that queue() uses, so nothing can be offered after the
      // flush below.
      synchronized (TransactionWorker.this) {
        mRejectTransactions = true;
      }
      flushQueue(new PortalTaskException(PortalTaskException.CLIENT_DESTROYED));
      onUnbind();
      // quitSafely lets messages already due finish and drops delayed ones such as the idle timer;
      // older platforms lack it and quit at once.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        mHandler.getLooper().quitSafely();
      } else {
        mHandler.getLooper().quit();
      }
    }

    /**
     * Polls until the queue is empty; every queued task receives the same exception instance.
     */
    private void flushQueue(Exception exception) {
      TransactionHolder transactionHolder = mQueue.poll();
      while(transactionHolder != null) {
        transactionHolder.getTaskCompletionSource().setFailure(exception);
        transactionHolder = mQueue.poll();
      }
    }
  }

  /**
   * Runs on BinderConnection's side and only reposts each event to the worker looper, so no worker
   * state is touched from that thread.
   */
  private class BinderConnectionListener implements BinderConnection.Listener {
    @Override
    public void onConnected(IBinder service) {
      postOnConnected(service);
    }

    @Override
    public void onDisconnected() {
      postOnDisconnected();
    }

    @Override
    public void onNullBinder() {
      postFailedToConnectNullBinder();
    }

    @Override
    public void onBindingDied() {
      postOnBindingDied();
    }

    @Override
    public void onConnectionTimeout() {
      postFailedToConnectTimeout();
    }

    @Override
    public void onServiceNotFound() {
      postServiceNotFound();
    }

    @Override
    public void onSecurityException() {
      postSecurityException();
    }
  }
}
