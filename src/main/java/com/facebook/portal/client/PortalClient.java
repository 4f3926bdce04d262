package com.facebook.portal.client;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.facebook.portal.tasks.CancellationToken;
import com.facebook.portal.tasks.Task;

/**
 * PortalClient allows you to send asynchronous transactions to the backing service.
 *
 * This class is thread safe.
 */
public class PortalClient {
  /** Configuration options for PortalClient. */
  @SuppressWarnings("UnusedMethod")
  public static class Options {
    /**
     * All options default to false or null until a builder method sets them.
     */
    boolean mDisconnectOnEmptyTransactionQueue;
    boolean mPlatformService;
    @Nullable ConnectionListener mConnectionListener;

    /** Disconnect the service connection when there are no more transactions anymore. */
    public Options disconnectOnEmptyTransactionQueue() {
      mDisconnectOnEmptyTransactionQueue = true;
      return this;
    }

    /** Platform services are allowed to bind. */
    public Options platformService() {
      mPlatformService = true;
      return this;
    }

    public Options setConnectionListener(ConnectionListener connectionListener) {
      mConnectionListener = connectionListener;
      return this;
    }
  }

  private final TransactionWorker mWorker;

  /**
   * @param context The context whose application context is used for binding services.
   * @param intent The intent to match to service.
   * @param binderVersionVerifier The verifier to call after binding is done.
   * @param options Additional {@link PortalClient} configurations.
   */
  public PortalClient(
      Context context,
      Intent intent,
      @Nullable BinderVersionVerifier binderVersionVerifier,
      Options options) {
    // The application context is used so a client kept past an Activity's life does not hold that
    // Activity, and bindings are not tied to it.
    context = context.getApplicationContext();
    mWorker = TransactionWorker.newInstance(context, intent, binderVersionVerifier, options);
    // The listener is posted to the main looper here, before any transaction can post a bind
    // there, so no connection event is missed.
    mWorker.initialize();
  }

  /**
   * Queues a transaction for execution and returns a Task.
   *
   * The transaction will not be executed until the connection to the service is established.
   * @return A Task representing execution of transaction.
   */
  protected <R> Task<R> queue(Transaction<R> transaction) {
    return queue(transaction, null);
  }

  /**
   * Queues a transaction for execution and returns a Task with the given cancellation token.
   *
   * The transaction will not be executed until the connection to the service is established.
   * @return A Task representing execution of transaction.
   */
  protected <R> Task<R> queue(Transaction<R> transaction, @Nullable CancellationToken cancellationToken) {
    // A null token only means the transaction gets none. A task already cancelled is still skipped
    // before execution.
    return mWorker.queue(transaction, cancellationToken);
  }

  /**
   * Destroy the client.
   *
   * The running in-flight transactions will finish but the transactions in the transaction
   * queue will get a {@link PortalTaskException}.
   */
  protected void destroy() {
    // Destroy is posted. Transactions queued before it runs are failed with CLIENT_DESTROYED too,
    // and later queue calls fail at once with that code.
    mWorker.postDestroy();
  }
}
