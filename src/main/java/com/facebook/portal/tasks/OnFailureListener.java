package com.facebook.portal.tasks;

/**
 * Listen for the task results. These callbacks will be executed if the listed action was a failure.
 */
public interface OnFailureListener {

  /**
   * Receives the exception that was passed to the task's setFailure.
   */
  void onFailure(Exception exception);
}
