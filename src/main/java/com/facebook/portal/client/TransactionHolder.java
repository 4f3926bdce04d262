/*
 * Immutable record pairing a transaction with the completion source of its returned task and an
 * optional cancellation token, so the worker thread can run it later and settle the right task.
 */
package com.facebook.portal.client;

import androidx.annotation.Nullable;

import com.facebook.portal.tasks.CancellationToken;
import com.facebook.portal.tasks.TaskCompletionSource;

/**
 * Holds data needed for performing a transaction. Used to put transaction to the transactions queue.
 */
class TransactionHolder<R> {
  private final Transaction<R> mTransaction;
  private final TaskCompletionSource<R> mSource;
  /**
   * Null when the caller gave no token; passed unchanged to Transaction.execute.
   */
  @Nullable private final CancellationToken mToken;

  public TransactionHolder(
      TaskCompletionSource<R> source,
      Transaction<R> transaction,
      @Nullable CancellationToken token) {
    mTransaction = transaction;
    mSource = source;
    mToken = token;
  }

  public TaskCompletionSource<R> getTaskCompletionSource() {
    return mSource;
  }

  public Transaction<R> getTransaction() {
    return mTransaction;
  }

  @Nullable
  public CancellationToken getToken() {
    return mToken;
  }
}
