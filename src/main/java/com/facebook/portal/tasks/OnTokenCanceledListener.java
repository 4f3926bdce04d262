/*
 * Callback that a CancellationToken invokes once cancellation is requested on it.
 */
package com.facebook.portal.tasks;

public interface OnTokenCanceledListener {

  void onCanceled();

}
