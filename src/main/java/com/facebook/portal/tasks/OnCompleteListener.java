package com.facebook.portal.tasks;

/**
 * Listener for completion of a task, whether it succeeded or failed.
 *
 * @param <R> the type that is returned by the task's result.
 */
public interface OnCompleteListener<R> {

  /**
   * Receives the task itself; check isSuccessful before calling getResult.
   */
  void onComplete(Task<R> result);
}
