/*
 * Declares the events PortalVCClient delivers on the main thread from its service callback stub,
 * with one method for each stub method of the same name apart from the two dispatch methods. An
 * implementation has to supply every method, since the interface has no defaults.
 */
package com.facebook.portal.calling.client;

import com.facebook.portal.calling.ipc.model.PortalCall;

/**
 * Receives events sent from the calling service.
 */
@SuppressWarnings("unused")
public interface PortalVCClientListener {
  void onRequestStartCall(PortalCall call);
  void onRequestEndCall(PortalCall call);
  void onRequestAcceptCall(PortalCall call);
  void onRequestRejectCall(PortalCall call);
  void onRequestMuteMicrophone(PortalCall call);
  void onRequestUnmuteMicrophone(PortalCall call);
  void onRequestMuteCamera(PortalCall call);
  void onRequestUnmuteCamera(PortalCall call);
  void onRequestRaiseHand(PortalCall call);
  void onRequestLowerHand(PortalCall call);
  /**
   * The one request that takes no PortalCall argument.
   */
  void onRequestCallStateUpdate();

  void onMicrophoneStateChanged(boolean isMicrophoneEnabled);
  void onCameraStateChanged(boolean isCameraEnabled);

  void onHdmiStateChanged(boolean isHdmiReady);

  void onCallStateUpdated(PortalCall call);

  void onStartCall(PortalCall call);
  void onEndCall(PortalCall call);
  void onAcceptCall(PortalCall call);
  void onRejectCall(PortalCall call);
  void onMuteMicrophone(PortalCall call);
  void onUnmuteMicrophone(PortalCall call);
  void onMuteCamera(PortalCall call);
  void onUnmuteCamera(PortalCall call);
  void onRaiseHand(PortalCall call);
  void onLowerHand(PortalCall call);

  /**
   * Receives the stack type string reported by the service, rather than a call.
   */
  void onClientDeath(String stackType);
}
