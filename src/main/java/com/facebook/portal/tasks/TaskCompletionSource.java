package com.facebook.portal.tasks;

import androidx.annotation.Nullable;

/**
 * Exposes a Task that can be explicitly controlled.
 * @param <T> the type of the result that this Task resolves. If the task does not resolve any
 *            result, then this should be @{@link Void}.
 */
public class TaskCompletionSource<T> {
  /**
   * The token and these completion methods all act on this single task.
   */
  private final SettableTask<T> mTask = new SettableTask<>();

  public TaskCompletionSource() {
    this(null);
  }

  /**
   * When the token is canceled, the task is canceled later on the main thread. If the task has
   * completed by then, that cancel does nothing. A null token means the task can only be settled
   * through this source.
   */
  public TaskCompletionSource(@Nullable CancellationToken token) {
    if (token != null) {
      token.onCanceledRequested(new OnTokenCanceledListener() {
        @Override
        public void onCanceled() {
          mTask.cancel();
        }
      });
    }
  }

  public Task<T> getTask() {
    return mTask;
  }

  /**
   * Mark the bound task as completed and notify the listeners that the task resolved without
   * errors. Attempting to call any of the completion methods when the task is already marked as
   * complete will throw {@link IllegalStateException}; when the task is cancelled the call is
   * ignored.
   *
   * @param result the task result
   * @throws IllegalStateException if the task is already complete.
   */
  public void setSuccess(@Nullable T result) {
    mTask.setSuccess(result);
  }

  /**
   * Mark the bound task as completed and notify the listeners that the task resolved with an
   * exception. Attempting to call any of the completion methods when the task is already marked as
   * complete will throw {@link IllegalStateException}; when the task is cancelled the call is
   * ignored.
   *
   * @throws IllegalStateException if the task is already complete.
   */
  public void setFailure(Exception exception) {
    mTask.setFailure(exception);
  }
}
