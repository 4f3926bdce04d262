/*
 * Builds tasks whose outcome is already settled when they are returned: forResult succeeds,
 * forException fails, forCanceled cancels. Listeners added later are dispatched at once by the
 * matching add method.
 */
package com.facebook.portal.tasks;

/**
 * Utility class for simple tasks.
 */
public class Tasks {

  private Tasks(){
    // This should not be instantiated
  };

  public static <T> Task<T> forResult(T result) {
    final SettableTask<T> task = new SettableTask<T>();
    task.setSuccess(result);
    return task;
  }

  public static <T> Task<T> forException(Exception exception) {
    final SettableTask<T> task = new SettableTask<>();
    task.setFailure(exception);
    return task;
  }

  public static <T> Task<T> forCanceled() {
    final SettableTask<T> task = new SettableTask<>();
    task.cancel();
    return task;
  }
}
