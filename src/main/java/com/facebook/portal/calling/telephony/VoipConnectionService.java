/*
 * Android Telecom service that hands connection creation and failure callbacks to one process-wide
 * listener. Each of the four Telecom callbacks reads the listener from a static weak reference and
 * forwards only the request extras. If the listener was never set or has been collected, the
 * callback returns null or does nothing. setListener replaces the reference, so the most recent
 * listener wins, and it must be kept strongly reachable elsewhere to keep receiving calls.
 */
package com.facebook.portal.calling.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telecom.Connection;
import android.telecom.ConnectionRequest;
import android.telecom.ConnectionService;
import android.telecom.PhoneAccountHandle;
import android.util.Log;

import com.facebook.portal.calling.telephony.model.VoipConnectionListener;

import java.lang.ref.WeakReference;

/**
 * Invoked by ConnectionService class in android during placing or answering a call.
 */
@TargetApi(Build.VERSION_CODES.P)
public class VoipConnectionService extends ConnectionService {

  private final String TAG = "VoipConnectionService";

  /**
   * Weak, so the service does not keep the listener alive; it starts empty, so callbacks that
   * arrive before setListener return null or do nothing.
   */
  private static WeakReference<VoipConnectionListener> sListener = new WeakReference<>(null);

  @Override
  public Connection onCreateIncomingConnection(
          PhoneAccountHandle connectionManagerPhoneAccount,
          ConnectionRequest request) {
    VoipConnectionListener listener = sListener.get();
    if (listener == null) return null;
    // The listener's result is cast to Connection, so it must be a Connection subclass or a
    // ClassCastException is thrown.
    return (Connection) listener.onCreateIncomingConnection(request.getExtras());
  }

  @Override
  public void onCreateIncomingConnectionFailed(
          PhoneAccountHandle connectionManagerPhoneAccount,
          ConnectionRequest request) {
    VoipConnectionListener listener = sListener.get();
    if (listener == null) return;
    listener.onCreateIncomingConnectionFailed(request.getExtras());
  }

  @Override
  public void onCreateOutgoingConnectionFailed(
          PhoneAccountHandle connectionManagerPhoneAccount,
          ConnectionRequest request) {
    VoipConnectionListener listener = sListener.get();
    if (listener == null) return;
    listener.onCreateOutgoingConnectionFailed(request.getExtras());
  }

  @Override
  public Connection onCreateOutgoingConnection(PhoneAccountHandle connectionManagerPhoneAccount,
                                               ConnectionRequest request) {
    VoipConnectionListener listener = sListener.get();
    if (listener == null) return null;
    return (Connection) listener.onCreateOutgoingConnection(request.getExtras());
  }

  /**
   * Replaces the listener rather than adding one; package-private, so only this package can
   * install it.
   */
  static void setListener(VoipConnectionListener listener) {
    sListener = new WeakReference<>(listener);
  }

  @Override
  public void onCreate() {
    Log.i(TAG, "onCreate Voip stack for package: " + this.getPackageName());
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    Log.i(TAG, "onDestroy");
    super.onDestroy();
  }
}
