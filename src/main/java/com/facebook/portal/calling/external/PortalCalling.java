/*
 * Exposes one process-wide PortalCalling that validates initialization input and then forwards
 * each other IPortalCalling call to a PortalVCClientManager. init chooses where that manager comes
 * from: with UI support it builds a PortalVCControlWrapper, which owns its own manager, and
 * without UI support it builds a manager directly. getClientManager resolves the target on every
 * call and prefers the directly built manager. init must therefore run before any other method, or
 * a NullPointerException carrying the init message is thrown. The two fields are the only shared
 * state and are plain, unsynchronized references.
 */
package com.facebook.portal.calling.external;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.calling.model.VCCallStartParameters;

/**
 * Primary interactions for IPortalCalling.
 */
public final class PortalCalling implements IPortalCalling {

  private static final String TAG = "PortalCalling";

  /**
   * Created eagerly when the class loads, so getInstance needs no lock and returns this same
   * object; a later init replaces its fields rather than creating another instance.
   */
  private static final PortalCalling sInstance = new PortalCalling();

  @Nullable
  private PortalVCControlWrapper mPortalVCControlWrapper;

  @Nullable
  private PortalVCClientManager mPortalVCClientManager;

  private static final String VALIDATION_ERROR_MSG_NO_APP_NAME = "Invalid initialization parameters, application name can not be empty or null.";
  private static final String VALIDATION_ERROR_MSG_NO_APP_ICON = "Invalid initialization parameters, for application icon valid resource id required.";
  private static final String VALIDATION_ERROR_MSG_NO_SELF_PARTICIPANT = "Invalid call parameters, no self participant has been added.";

  /**
   * Get the singleton instance of IPortalCalling.
   * @return - IPortalCalling instance.
   */
  public static PortalCalling getInstance() {
    return sInstance;
  }

  /**
   * Constructor for Portal Calling.
   * Singleton.
   */
  private PortalCalling() { }

  @Override
  public void init(@NonNull final Context context, @NonNull final String applicationName,
                   @DrawableRes final int applicationIcon, final ComponentName connectionService,
                   @NonNull final PortalVCCallListener callListener,
                   boolean usesUiComponent)
                   throws IllegalArgumentException {
    // Defaults usesIncomingCallNotification to true for callers of the shorter overload.
    init(context, applicationName, applicationIcon, connectionService,
      callListener, usesUiComponent, true);
  }

  @Override
  public void init(@NonNull final Context context, @NonNull final String applicationName,
                   @DrawableRes final int applicationIcon, final ComponentName connectionService,
                   @NonNull final PortalVCCallListener callListener,
                   final boolean usesUiComponent, final boolean usesIncomingCallNotification)
                   throws IllegalArgumentException {
    // TextUtils.isEmpty is true for both null and an empty name, so either one fails here, before
    // any manager or wrapper is built, which leaves earlier init state untouched.
    if (TextUtils.isEmpty(applicationName)) {
      Log.e(TAG, VALIDATION_ERROR_MSG_NO_APP_NAME);
      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_APP_NAME);
    }

    // For example, an applicationIcon of 0 has no resource entry, so isValidResourceId returns
    // false and init throws here.
    if (!isValidResourceId(context, applicationIcon)) {
      Log.e(TAG, VALIDATION_ERROR_MSG_NO_APP_ICON);
      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_APP_ICON);
    }

    // Each init sets only one of the two fields. Initialising with UI support clears a directly
    // created manager, which would otherwise keep precedence over the new wrapper's.
    if (usesUiComponent) {
      Log.i(TAG, "Initializing PortalCalling with UI support.");
      initWrapperInternally(
        context,
        applicationName,
        applicationIcon,
        connectionService,
        callListener,
        usesIncomingCallNotification);
    } else {
      Log.i(TAG, "Initializing PortalCalling without UI support.");
      initManagerInternally(
        context,
        applicationName,
        applicationIcon,
        connectionService,
        callListener,
        usesIncomingCallNotification);
    }
  }

  @Override
  public void registerService() {
    // Like each forwarding method below, this resolves the manager at call time, so after a
    // re-init the calls go to the newest manager.
    getClientManager().registerService();
  }

  @Override
  public void unregisterService() {
    getClientManager().unregisterService();
  }

  @Override
  public void setCallConnectionActive(@NonNull final String callId) {
    getClientManager().setCallConnectionActive(callId);
  }

  @Override
  @Nullable
  public VCCall createCall(final VCCallStartParameters callStartParameters) {
    // The self participant is checked before getClientManager, so a missing self throws
    // IllegalArgumentException even before init; a null callStartParameters fails on this field
    // access with a NullPointerException.
    if (callStartParameters.self == null) {
      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_SELF_PARTICIPANT);
    }
    return getClientManager().createCall(callStartParameters);
  }

  @Override
  public void answerCall(@NonNull final String callId) {
    getClientManager().answerCall(callId);
  }

  @Override
  public void rejectCall(@NonNull final String callId) {
    getClientManager().rejectCall(callId);
  }

  @Override
  public void endCall(@NonNull final String callId) {
    getClientManager().endCall(callId);
  }

  @Override
  public void muteMicrophone() {
    getClientManager().muteMicrophone();
  }

  @Override
  public void unmuteMicrophone() {
    getClientManager().unmuteMicrophone();
  }

  @Override
  public void muteCamera() {
    getClientManager().muteCamera();
  }

  @Override
  public void unmuteCamera() {
    getClientManager().unmuteCamera();
  }

  @Override
  public void raiseHand() {
    getClientManager().raiseHand();
  }

  @Override
  public void lowerHand() {
    getClientManager().lowerHand();
  }

  @Override
  @Nullable
  public VCCall getActiveCall() {
    return getClientManager().getActiveCall();
  }

  @Override
  @Nullable
  public VCCall getIncomingCall() {
    return getClientManager().getIncomingCall();
  }

  @Override
  public boolean isCameraMuted() {
    return getClientManager().isCameraMuted();
  }

  @Override
  public boolean isMicrophoneMuted() {
    return getClientManager().isMicrophoneMuted();
  }

  @Override
  public boolean isDeviceInCall() {
    return getClientManager().isDeviceInCall();
  }

  @Override
  public void setAudioRoute(@NonNull final String callId, final int audioRoute) {
    getClientManager().setAudioRoute(callId, audioRoute);
  }

  @Override
  public int getAudioRoute(@NonNull final String callId) {
    return getClientManager().getAudioRoute(callId);
  }

  @Override
  public VCCall updateActiveCallExtras(final Bundle extras) throws IllegalStateException {
    return getClientManager().updateActiveCallExtras(extras);
  }

  /**
   * Creates PortalVCControlWrapper instance.
   *
   * @param context - Context
   * @param applicationName - Application name used during the call
   * @param applicationIcon - Application icon used during the call
   * @param connectionService - ConnectionService component used for calls.
   * @param callListener - listener for PortalVC events
   */
  private void initWrapperInternally(@NonNull final Context context, @NonNull final String applicationName,
                                     @DrawableRes final int applicationIcon, final ComponentName connectionService,
                                     @NonNull final PortalVCCallListener callListener,
                                     final boolean incomingCallNotificationRequested) {
    // Cleared before the wrapper is built, so if the PortalVCControlWrapper constructor throws,
    // the manager field stays null and the previous wrapper, if any, remains.
    mPortalVCClientManager = null;
    mPortalVCControlWrapper = new PortalVCControlWrapper(context, applicationName,
      applicationIcon, connectionService, callListener,
      incomingCallNotificationRequested);
  }

  /**
   * Creates PortalVCClientManager instance.
   *
   * @param context - Context
   * @param applicationName - Application name used during the call
   * @param applicationIcon - Application icon used during the call
   * @param connectionService - ConnectionService component used for calls.
   * @param callListener - listener for PortalVC events
   */
  private void initManagerInternally(@NonNull final Context context, @NonNull final String applicationName,
                                     @DrawableRes int applicationIcon, final ComponentName connectionService,
                                     @NonNull final PortalVCCallListener callListener,
                                     final boolean incomingCallNotificationRequested) {
    // Leaves mPortalVCControlWrapper as it was; an earlier wrapper stays referenced but
    // getClientManager never reaches it while this manager is non-null.
    mPortalVCClientManager = new PortalVCClientManager(
      context,
      applicationName,
      applicationIcon,
      connectionService,
      callListener,
      incomingCallNotificationRequested);
  }

  private PortalVCClientManager getClientManager() {
    // After init with usesUiComponent false, the direct manager is returned. After init with true,
    // that field is null, so the wrapper's manager is returned. If init has run in neither form,
    // getControlWrapper throws.
    return mPortalVCClientManager != null ? mPortalVCClientManager : getControlWrapper().getPortalVCClientManager();
  }

  private PortalVCControlWrapper getControlWrapper() {
    return checkNotNull(mPortalVCControlWrapper,
      "PortalCallingSdk.init() is required to be called before accessing other functionality of PortalCallingSdk.");
  }

  /**
   * Throws NullPointerException carrying errorMessage instead of returning null, so callers never
   * receive a null reference.
   */
  private static <T> T checkNotNull(@Nullable final T reference, @Nullable final String errorMessage) {
    if (reference == null) {
      throw new NullPointerException(errorMessage);
    }

    return reference;
  }

  /**
   * Resources.getResourceName throws Resources.NotFoundException for an id with no entry; that
   * case and a null name both count as invalid.
   */
  private static boolean isValidResourceId(Context context, @DrawableRes int resId) {
    try {
      String applicationIconName = context.getResources().getResourceName(resId);
      return applicationIconName != null;
    } catch (Resources.NotFoundException exception) {
      return false;
    }
  }
}
