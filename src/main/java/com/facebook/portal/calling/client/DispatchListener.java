/*
 * Receives named method calls forwarded by the calling service; PortalVCClient invokes it on the
 * main thread, and registerListener accepts null in its place.
 */
package com.facebook.portal.calling.client;

import android.os.Bundle;

import com.facebook.portal.calling.ipc.model.PortalCall;

/**
 * Receives methods dispatched from the calling service.
 */
@SuppressWarnings("unused")
public interface DispatchListener {
  void onDispatch(PortalCall call, String methodName, Bundle args);
  void onDispatchWithStackType(String stackType, String methodName, Bundle args);
}
