package com.facebook.portal.tasks;

import androidx.annotation.Nullable;

/**
 * Listen for the task results. These callbacks will be executed if the listed action was a success.
 *
 * @param <R> the task result.
 */
public interface OnSuccessListener<R> {

  /**
   * The result may be null, for example when the task resolves Void.
   */
  void onSuccess(@Nullable R result);
}
