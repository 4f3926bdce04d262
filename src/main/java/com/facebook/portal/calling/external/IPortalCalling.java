package com.facebook.portal.calling.external;

import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.calling.model.VCCallStartParameters;

/**
 *
 *
 * Interface for Portal Calling
 *
 * Features / Capabilities:
 *   - creating and tracking calls
 *   - call lifecycle management (answer, reject, disconnect)
 *   - mute microphone, camera, raise hand
 *
 */
public interface IPortalCalling {
  /**
   * Initializes IPortalCalling with a custom ConnectionService.
   *
   * @param context
   * @param applicationName
   * @param applicationIcon
   * @param connectionService
   * @param usesUiComponent
   */
  void init(@NonNull Context context, @NonNull String applicationName,
            @DrawableRes int applicationIcon, ComponentName connectionService,
            @NonNull final PortalVCCallListener callListener,
            boolean usesUiComponent, boolean usesIncomingCallNotification);

  /**
   * Same as the seven-argument init, without usesIncomingCallNotification; PortalCalling passes
   * true for it. The implementation throws IllegalArgumentException when applicationName is empty
   * or applicationIcon does not resolve to a resource, and it does so before any state is created.
   * With usesUiComponent true it builds a PortalVCControlWrapper, which also installs a
   * PortalCallDelegate for the on-device call controls. With false it builds only a
   * PortalVCClientManager. Every other method needs init first and otherwise throws
   * NullPointerException.
   */
  void init(@NonNull Context context, @NonNull String applicationName,
            @DrawableRes int applicationIcon, ComponentName connectionService,
            @NonNull final PortalVCCallListener callListener,
            boolean usesUiComponent);

  /**
   * Register supported ConnectionService with the system.
   */
  void registerService();

  /**
   * Unregister supported ConnectionService with the system.
   */
  public void unregisterService();

  /**
   * Mark a call as Active.
   *
   * @param callId
   */
  void setCallConnectionActive(@NonNull final String callId);

  /**
   * Create and add a call.
   *
   * @param callStartParameters
   * @return - the created |VCCall|, otherwise null.
   */
  @Nullable
  VCCall createCall(final VCCallStartParameters callStartParameters);

  /**
   * Answers a incoming call if it exists.
   *
   * @param callId - id of call that is to be answered
   */
  void answerCall(@NonNull final String callId);

  /**
   * Reject an incoming call.
   *
   * @param callId - id of call that is to be rejected
   */
  void rejectCall(@NonNull final String callId);

  /**
   * Ends a call
   *
   * @param callId - id of call that is to be ended
   */
  void endCall(@NonNull final String callId);

  /**
   * Mute microphone if not already muted.
   */
  void muteMicrophone();

  /**
   * Unmute microphone if not already unmuted.
   */
  void unmuteMicrophone();

  /**
   * Mute camera if not already muted.
   */
  void muteCamera();

  /**
   * Unmute camera if not already unmuted.
   */
  void unmuteCamera();

  /**
   * Raise hand.
   */
  void raiseHand();

  /**
   * Lower hand.
   */
  void lowerHand();

  /**
   * Returns the current call that is in progress.
   *
   * @return - a |VCCall| representing the currently active call, otherwise null.
   */
  @Nullable
  VCCall getActiveCall();

  /**
   * Returns the incoming call.
   *
   * @return - a |VCCall| representing the incoming call, otherwise null.
   */
  @Nullable
  VCCall getIncomingCall();

  /** Returns the current camera mute state. */
  boolean isCameraMuted();

  /** Returns the current microphone mute state. */
  boolean isMicrophoneMuted();

  /** Returns whether the device is already in call. */
  boolean isDeviceInCall();

  /**
   * Sets the audio route for the active call.
   *
   * @param callId - id of the active call.
   * @param audioRoute - new audio route.
   */
  void setAudioRoute(@NonNull final String callId, final int audioRoute);

  /**
   * Returns audio route for the active call.
   *
   * @param callId - id of the active call.
   * @return - Audio Route integer value.
   */
  int getAudioRoute(@NonNull final String callId);

  /**
   * Passes the dynamic parameters to the active call.
   *
   * @param extras - dynamic extra parameters shared by the customer.
   * @return - a |VCCall| representing the updated call.
   */
  VCCall updateActiveCallExtras(final Bundle extras) throws IllegalStateException;

}
