/*
 * Callbacks come in pairs for the success and failure of incoming and outgoing call creation, for
 * microphone and camera mute and enable states, and for hand raising, plus answer, reject,
 * disconnect and audio route changes. Each passes the affected VCCall except
 * onCallAudioRouteChanged, which gets only the route integer.
 */
package com.facebook.portal.calling.external;

import com.facebook.portal.calling.model.VCCall;

/**
 * PortalCalling Listener interface.
 * Implemented by customer/client to hook into call lifecycle.
 */
public interface PortalVCCallListener {
  void onCreateIncomingCallFailed(final VCCall call);
  void onCreateIncomingCall(final VCCall call);
  void onCreateOutgoingCallFailed(final VCCall call);
  void onCreateOutgoingCall(final VCCall call);

  void onAnswer(final VCCall call, final int videoState);
  void onReject(final VCCall call);
  void onDisconnect(final VCCall call);

  void onMuteMicrophone(final VCCall call);
  void onUnmuteMicrophone(final VCCall call);

  void onEnableMicrophone(final VCCall call);
  void onDisableMicrophone(final VCCall call);


  void onMuteCamera(final VCCall call);
  void onUnmuteCamera(final VCCall call);

  void onEnableCamera(final VCCall call);
  void onDisableCamera(final VCCall call);

  void onRaiseHand(final VCCall call);
  void onLowerHand(final VCCall call);

  void onCallAudioRouteChanged(final int callAudioRoute);

}
