/*
 * Telecom Connection for one VoIP call that keeps its own Telecom state in step and relays user
 * actions to a listener. Answering marks the connection active, while disconnect and reject record
 * a cause and destroy it, and each then forwards the event. The listener is held weakly, so once
 * it is gone these actions still change Telecom state but are no longer relayed.
 */
package com.facebook.portal.calling.telephony;

import android.annotation.TargetApi;
import android.os.Build;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.VideoProfile;
import android.util.Log;

import com.facebook.portal.calling.telephony.model.VoipConnection;
import com.facebook.portal.calling.telephony.model.VoipConnectionListener;
import com.facebook.portal.calling.telephony.model.VoipStackType;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.P)
class VoipTelephonyConnection extends Connection implements VoipConnection {

  /**
   * Per-instance tag built from the stack type's name and the call id, so for id 42 it ends in
   * _42.
   */
  private final String TAG;

  public final String id;

  public final VoipStackType voipStackType;

  /**
   * Reports only the new audio route; when the listener is gone it returns before the superclass
   * call, so the superclass is not told of that change.
   */
  @Override
  public void onCallAudioStateChanged(CallAudioState state) {
    Log.i(TAG, "onCallAudioStateChanged: " + state.toString());
    VoipConnectionListener telephonyListener = mListener.get();
    if (telephonyListener == null) {
      return;
    }
    telephonyListener.onCallAudioRouteChanged(state.getRoute());
    super.onCallAudioStateChanged(state);
  }

  /**
   * Logs only; the superclass is not called.
   */
  @Override
  public void onStateChanged(int state) {
    Log.i(TAG, "onStateChanged " + state);
  }

  @Override
  public void onDisconnect() {
    Log.i(TAG, "onDisconnect");
    setConnectionDisconnected(DisconnectCause.LOCAL);
    VoipConnectionListener telephonyListener = mListener.get();
    if (telephonyListener == null) {
      return;
    }
    telephonyListener.onDisconnect();
  }

  @Override
  public void onAnswer(int videoState) {
    Log.i(TAG, "onAnswer videoState=" + videoState);
    setActive();
    VoipConnectionListener telephonyListener = mListener.get();
    if (telephonyListener == null) {
      return;
    }
    telephonyListener.onAnswer(videoState);
  }

  /**
   * An answer without a video state takes the same path with VideoProfile.STATE_AUDIO_ONLY.
   */
  @Override
  public void onAnswer() {
    Log.i(TAG, "onAnswer no video");
    onAnswer(VideoProfile.STATE_AUDIO_ONLY);
  }

  @Override
  public void onReject() {
    Log.i(TAG, "onReject");
    setConnectionDisconnected(DisconnectCause.REJECTED);
    VoipConnectionListener telephonyListener = mListener.get();
    if (telephonyListener == null) {
      return;
    }
    telephonyListener.onReject();
  }

  @Override
  public void onShowIncomingCallUi() {
    Log.i(TAG, "onShowIncomingCallUi");
    VoipConnectionListener telephonyListener = mListener.get();
    if (telephonyListener == null) {
      return;
    }
    telephonyListener.onShowIncomingCallUi();
  }

  /**
   * Sets the cause first, because destroy ends the connection's life in Telecom.
   */
  public void setConnectionDisconnected(int disconnectCause) {
    Log.i(TAG, "setConnectionDisconnected " + disconnectCause);
    setDisconnected(new DisconnectCause(disconnectCause));
    destroy();
  }
  
  VoipTelephonyConnection(String id, VoipStackType voipStackType,
                          VoipConnectionListener listener) {
    TAG = "VoipConnection_" + voipStackType.name + "_" + id;
    this.id = id;
    this.voipStackType = voipStackType;
    mListener = new WeakReference<>(listener);
  }

  /**
   * Weak, so the connection does not keep the listener alive.
   */
  private final WeakReference<VoipConnectionListener> mListener;
}
