package com.facebook.portal.tasks;

import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * An object that can do work, resolve to a result and notify if some error occurred.
 *
 * @param <T> the type of the result that this Task resolves. If the task does not resolve any
 *            result, then this should be @{@link Void}.
 */
public interface Task<T> {

  /**
   * Gets the exception that was reported if this task has failed. Will return null if the task
   * succeeded.
   *
   * @return the task's failure. Can be null.
   * @throws IllegalStateException if the task hasn't completed yet.
   */
  @Nullable
  Exception getException();

  /**
   * Gets the result that was reported if this task has succeeded. Will return null if the task
   * didn't resolve to a result.
   *
   * @return the task's result, Can be null.
   * @throws IllegalStateException     if the task hasn't completed yet.
   * @throws RuntimeExecutionException if the task failed. Use
   *                                   {@link Task#getException()} in order to get the cause of the
   *                                   exception.
   */
  @Nullable
  T getResult();

  /**
   * Returns whether the task has been cancelled.
   */
  boolean isCanceled();

  /**
   * Returns whether the task has completed or not.
   */
  boolean isComplete();

  /**
   * Returns whether the task completed successfully or not.
   */
  boolean isSuccessful();

  /**
   * Adds a listener that will be called when the task completes, whether it succeeded or failed.
   *
   * @param listener listener to be called. Must not be null.
   * @param executor the task result will be dispatched to it. Must not be null.
   */
  void addOnCompleteListener(Executor executor, OnCompleteListener<T> listener);

  /**
   * Adds a listener that will be called when the task completes, whether it succeeded or failed.
   *
   * @param listener listener to be called. Must not be null.
   */
  void addOnCompleteListener(OnCompleteListener<T> listener);

  /**
   * Adds a listener that will be called if the task completes successfully.
   *
   * @param listener listener to be called. Must not be null.
   * @param executor the task result will be dispatched to it. Must not be null.
   */
  void addOnSuccessListener(Executor executor, OnSuccessListener<T> listener);

  /**
   * Adds a listener that will be called if the task completes successfully.
   *
   * @param listener listener to be called. Must not be null.
   */
  void addOnSuccessListener(OnSuccessListener<T> listener);

  /**
   * Adds a listener that will be called if the task completes in failure.
   *
   * @param listener listener to be called. Must not be null.
   * @param executor the task result will be dispatched to it. Must not be null.
   */
  void addOnFailureListener(Executor executor, OnFailureListener listener);

  /**
   * Adds a listener that will be called if the task completes in failure.
   *
   * @param listener listener to be called. Must not be null.
   */
  void addOnFailureListener(OnFailureListener listener);

  /**
   * Adds a listener that will be called when the task is cancelled.
   *
   * @param listener listener to be called. Must not be null.
   * @param executor the task result will be dispatched to it. Must not be null.
   */
  void addOnCancelListener(Executor executor, OnCanceledListener listener);

  /**
   * Adds a listener that will be called if the task is cancelled.
   *
   * @param listener listener to be called. Must not be null.
   */
  void addOnCancelListener(OnCanceledListener listener);

  /**
   * Continues a previous task and forward the result of the new one.
   * Note: This will run the task on the main thread.
   *
   * @param successContinuation the continuation method to execute.
   * @return the new graph continuation. Never null.
   */
  <O> Task<O> onSuccessTask(SuccessContinuation<T, O> successContinuation);

  /**
   * Continues a previous task and forward the result of the new one.
   * Note: This will run on the executor provided.
   *
   * @param executor            the current thread to execute the continutation. Should never be
   *                            null.
   * @param successContinuation the next task to execute as a continuation. Should never be null.
   * @return the new graph continuation. Never null.
   */
  <O> Task<O> onSuccessTask(Executor executor, SuccessContinuation<T, O> successContinuation);
}
