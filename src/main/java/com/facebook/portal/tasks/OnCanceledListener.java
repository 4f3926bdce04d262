package com.facebook.portal.tasks;

/**
 * Listen for task cancellation.
 */
public interface OnCanceledListener {

  /**
   * Runs on the executor given at registration, once the task is canceled.
   */
  void onCanceled();
}
