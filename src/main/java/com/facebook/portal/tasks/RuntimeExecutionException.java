package com.facebook.portal.tasks;

/**
 * Wrapper around an exception thrown during a task execution. Used by
 * {@link Task#getResult()}
 */
public class RuntimeExecutionException extends RuntimeException {

  /**
   * getResult throws this, wrapping the stored exception, when the task failed.
   */
  public RuntimeExecutionException(Exception cause) {
    super(cause);
  }
}
