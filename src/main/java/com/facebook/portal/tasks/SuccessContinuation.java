package com.facebook.portal.tasks;

/**
 * A continuation used to continue the independant result from a task into another task.
 */
public interface SuccessContinuation<I, O> {

  /**
   * Called with the successful result; the returned task's outcome is forwarded.
   */
  Task<O> then(I input);

}
