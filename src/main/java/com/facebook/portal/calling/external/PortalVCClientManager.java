package com.facebook.portal.calling.external;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.portal.call.notification.CallNotificationParameters;
import com.facebook.portal.call.notification.CallParticipant;
import com.facebook.portal.call.notification.PortalCallNotificationManager;
import com.facebook.portal.calling.client.Constants;
import com.facebook.portal.calling.client.DispatchListener;
import com.facebook.portal.calling.client.PortalVCClient;
import com.facebook.portal.calling.client.PortalVCClientListener;
import com.facebook.portal.calling.ipc.model.PortalCall;
import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.calling.model.VCCallDirection;
import com.facebook.portal.calling.model.VCCallParametersExtraKey;
import com.facebook.portal.calling.model.VCCallParticipant;
import com.facebook.portal.calling.model.VCCallStartParameters;
import com.facebook.portal.calling.model.VCCallState;
import com.facebook.portal.calling.telephony.VoipConnectionManagerFactory;
import com.facebook.portal.calling.telephony.model.VoipConnection;
import com.facebook.portal.calling.telephony.model.VoipConnectionDisconnectCause;
import com.facebook.portal.calling.telephony.model.VoipConnectionListener;
import com.facebook.portal.calling.telephony.model.VoipConnectionManager;
import com.facebook.portal.calling.telephony.model.VoipStackType;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

@TargetApi(Build.VERSION_CODES.P)
public class PortalVCClientManager {
  private static final String TAG = "PortalVCClientManager";

  private final PortalVCCallListener mListener;

  private final PortalVCClient mClient;
  private final VoipStackType mVoipStackType;
  private final VoipConnectionManager mVoipConnectionManager;
  /** Application-provided Context. Holds a WeakReference so that no memory leaks. */
  private WeakReference<Context> mContextReference;

  /**
   * Each method reads these slots once into a local, so its checks and later use see the same
   * value even if another thread replaces the field.
   */
  @Nullable private volatile VCCall mActiveCall;
  @Nullable private volatile VCCall mIncomingCall;
  /**
   * These hold the last states reported over IPC and are false until the first report.
   */
  private volatile boolean mIsMicrophoneEnabled = false;
  private volatile boolean mIsCameraEnabled = false;
  // True if the camera is muted/unmuted explicitly via muteCamera or unmuteCamera
  private volatile boolean mIsCameraMuteStateChangedByUser = false;

  /** Application name used for displaying incoming call notifications */
  private final String mApplicationName;

  /** Resource ID of application icon in app resources */
  @DrawableRes private final int mApplicationIcon;

  /**
   * Flag for requesting VoIP CallService to show an incoming call notification on user's behalf
   */
  private final boolean mIsIncomingCallNotificationRequested;

  public PortalVCClientManager(
      Context context,
      String applicationName,
      @DrawableRes int applicationIcon,
      ComponentName connectionService,
      PortalVCCallListener listener,
      boolean isIncomingCallNotificationRequested) {
    // Store the application Context thru WeakReference
    // then client can safely pass in Activity context
    mContextReference = new WeakReference<>(context.getApplicationContext());
    mApplicationName = applicationName;
    mApplicationIcon = applicationIcon;

    mListener = listener;
    // The stack type must exist before the connection manager and the client are built, since both
    // take it.
    mVoipStackType = initVoipStackType(context);
    final VoipConnectionListener voipConnectionListener = createVoipConnectionListener();
    mVoipConnectionManager =
        VoipConnectionManagerFactory.create(
            context, mVoipStackType, connectionService, voipConnectionListener);
    // The phone account is registered once here, before any call can be created.
    mVoipConnectionManager.registerPhoneAccount();

    mClient = new PortalVCClient(context, mVoipStackType.name);
    mIsIncomingCallNotificationRequested = isIncomingCallNotificationRequested;
  }

  /**
   * Call this on SDK 1P service side to register the dispatch callback for Android SDK with a
   * dummy implementation. In this case when IPC connection breaks, will not notify Voip SDK.
   */
  public void registerService() {
    ThreadUtils.assertOnUiThread();
    Log.i(TAG, "registerService");
    mClient.registerListener(
        createPortalVCClientListener(),
        new DispatchListener() {
          @Override
          public void onDispatch(PortalCall ipcCall, String methodName, Bundle data) {}

          @Override
          public void onDispatchWithStackType(
              final String stackType, final String methodName, Bundle data) {}
        });
  }

  /**
   * Call this on both Voip SDK and SDK 1P service side to register the dispatch callback for
   * Android SDK. In this case when IPC connection breaks, will notify Voip SDK.
   */
  protected void registerService(DispatchListener dispatchListener) {
    ThreadUtils.assertOnUiThread();
    Log.i(TAG, "registerService");
    mClient.registerListener(createPortalVCClientListener(), dispatchListener);
  }

  /** Call this on SDK 1P service side to unregister the listener that has been registered. */
  public void unregisterService() {
    ThreadUtils.assertOnUiThread();
    Log.i(TAG, "unregisterService");
    mClient.unregisterListener();
  }

  /**
   * @param callStartParameters: contains contact, direction and other needed extra information
   * @return null if creating fails.
   */
  @Nullable
  public VCCall createCall(VCCallStartParameters callStartParameters) {
    // A null direction fails here with a NullPointerException from the enum switch rather than
    // with the IllegalStateException below.
    switch (callStartParameters.direction) {
      case INCOMING:
        return createIncomingCall(callStartParameters);
      case OUTGOING:
        return createOutgoingCall(callStartParameters);
      default:
        throw new IllegalStateException("Must define call direction when creating a call.");
    }
  }

  /**
   * Create an outgoing call on current device.
   *
   * @param callStartParameters the start parameters used to create an outgoing call.
   * @return the VCCall created for further operations. Return null if creating fails.
   */
  @Nullable
  private VCCall createOutgoingCall(VCCallStartParameters callStartParameters) {
    ThreadUtils.assertOnUiThread();
    // Only one active call at a time. A second outgoing call returns null and nothing is sent.
    if (mActiveCall != null) {
      Log.e(TAG, "active call already exists, ignore create outgoing call.");
      return null;
    }

    // Construct a new call from the start call callStartParameters
    final VCCall newCall = createNewCallFromCallStartParameters(callStartParameters);
    Log.i(TAG, "createOutgoingCall: " + newCall.id);
    // When the start parameters carry extras, this is the call's own Bundle, so the "call_id"
    // written below also ends up in newCall.extras.
    final Bundle extras = newCall.extras != null ? newCall.extras : new Bundle();
    extras.putString(Constants.EXTRA_KEY_CALL_ID, newCall.id);
    // The connection callbacks find this call again only through the "call_id" entry, which
    // onCreateOutgoingConnection compares with mActiveCall.id.
    mVoipConnectionManager.createOutgoingCall(extras);
    mActiveCall = newCall;

    // Send ipc event to on Portal.
    mClient.notifyStartCall(newCall.toPortalCall());

    return newCall;
  }

  /**
   * Create an incoming call on current device.
   *
   * @param callStartParameters the start parameters used to create an incoming call
   * @return the VCCall represents the newly created incoming call, return null if creating fails.
   */
  @Nullable
  private VCCall createIncomingCall(VCCallStartParameters callStartParameters) {
    ThreadUtils.assertOnUiThread();
    // Only one incoming call at a time. A second one returns null without contacting telephony or
    // Portal.
    if (mIncomingCall != null) {
      Log.e(TAG, "incoming call already exists, ignore create incoming call.");
      return null;
    }

    final VCCall newCall = createNewCallFromCallStartParameters(callStartParameters);
    final Bundle extras = newCall.extras != null ? newCall.extras : new Bundle();
    extras.putString(Constants.EXTRA_KEY_CALL_ID, newCall.id);

    // Unless the legacy conflicting call UI is used, decorate the extras with the
    // incoming call notification data.
    Context context = mContextReference.get();
    // Notification extras are added only when the Context is still alive and the extras do not set
    // "is_1p" to true. Otherwise only the start extras and "call_id" are passed on.
    if (context != null && !useLegacyConflictingCallUI(extras)) {
      CallNotificationParameters notificationParams =
          buildCallNotificationParameters(context, mApplicationName, mApplicationIcon, newCall);
      Bundle incomingCallExtras =
          PortalCallNotificationManager.createIncomingCallExtras(context, notificationParams);
      extras.putAll(incomingCallExtras);
    }

    // A refusal throws instead of returning null. mIncomingCall is set only after the connection
    // manager accepts, so a refused call leaves no incoming call stored and Portal is not
    // notified.
    if (!mVoipConnectionManager.createIncomingCall(extras)) {
      throw new RuntimeException("Telephony doesn't permit incoming call!");
    }
    mIncomingCall = newCall;
    Log.i(TAG, "createIncomingCall: " + mIncomingCall);
    mClient.notifyStartCall(newCall.toPortalCall());
    return newCall;
  }

  /**
   * Answer current incoming call. If incoming call with given id is not current incoming call, do
   * nothing
   *
   * @param callId the id of the call to answer
   */
  public void answerCall(String callId) {
    ThreadUtils.assertOnUiThread();
    // Ids are compared with Objects.equals, so a null callId never matches a stored call.
    final VCCall incomingCall = mIncomingCall;
    if (incomingCall == null) {
      Log.e(TAG, "Current incoming call is null, ignore accept call.");
      return;
    }
    if (!Objects.equals(incomingCall.id, callId)) {
      Log.e(TAG, "Different call from current incoming call, ignore answer call.");
      return;
    }

    Log.i(TAG, "answerCall: " + callId);
    // If application requested CallService to show notification on their behalf,
    // clean up the notification associated with the previous incoming call.
    if (mIsIncomingCallNotificationRequested
        && mContextReference != null
        && mContextReference.get() != null) {
      PortalCallNotificationManager.cancelIncomingCallNotification(mContextReference.get());
    }

    // Activate the incoming connection and turn the incoming call into the active call.
    mVoipConnectionManager.setConnectionActive(incomingCall.id);
    mActiveCall = VCCall.Builder.from(incomingCall).setState(VCCallState.CONNECTED).build();
    mIncomingCall = null;

    // Send ipc event to on Portal.
    mClient.notifyAcceptCall(mActiveCall.toPortalCall());
  }

  /**
   * Reject current incoming call. If incoming call with given id is not current incoming call, do
   * nothing
   *
   * @param callId the id of the call to reject
   */
  public void rejectCall(String callId) {
    ThreadUtils.assertOnUiThread();
    final VCCall incomingCall = mIncomingCall;
    if (incomingCall == null) {
      Log.e(TAG, "Current incoming call is null, ignore reject call.");
      return;
    }
    if (!Objects.equals(incomingCall.id, callId)) {
      Log.e(TAG, "Different call from current incoming call, ignore reject call.");
      return;
    }

    Log.i(TAG, "rejectCall: " + callId);
    // The incoming connection is disconnected right away with DisconnectCause REJECTED
    // and the current incoming call is cleared.
    // If application requested CallService to show notification on their behalf,
    // clean up the notification associated with the incoming call.
    if (mIsIncomingCallNotificationRequested
        && mContextReference != null
        && mContextReference.get() != null) {
      PortalCallNotificationManager.cancelIncomingCallNotification(mContextReference.get());
    }

    // The connection is disconnected with cause REJECTED before the slot is cleared. Portal then
    // receives an ENDED copy, while the local reference keeps its earlier state.
    mVoipConnectionManager.disconnect(incomingCall.id, VoipConnectionDisconnectCause.REJECTED);
    mIncomingCall = null;

    // Send ipc event to on Portal.
    mClient.notifyRejectCall(
        VCCall.Builder.from(incomingCall).setState(VCCallState.ENDED).build().toPortalCall());
  }

  /**
   * End current active call. If active call with given id is not current active call, do nothing
   *
   * @param callId the id of the call to end
   */
  public void endCall(String callId) {
    ThreadUtils.assertOnUiThread();
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore end call.");
      return;
    }
    if (!Objects.equals(activeCall.id, callId)) {
      Log.e(TAG, "Different call from current active call, ignore end call.");
      return;
    }

    Log.i(TAG, "endCall: " + callId);
    mVoipConnectionManager.disconnect(activeCall.id, VoipConnectionDisconnectCause.LOCAL);
    mActiveCall = null;
    // Clearing the flag lets HDMI readiness drive the camera again in the next call.
    mIsCameraMuteStateChangedByUser = false;

    // Send ipc event to on Portal.
    mClient.notifyEndCall(
        VCCall.Builder.from(activeCall).setState(VCCallState.ENDED).build().toPortalCall());
  }

  /**
   * Set connection for call to be active. If active call with given id is not current active call,
   * do nothing
   *
   * @param callId the id of the call to activate
   */
  public void setCallConnectionActive(String callId) {
    ThreadUtils.assertOnUiThread();
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore set connection active.");
      return;
    }
    if (!Objects.equals(activeCall.id, callId)) {
      Log.e(TAG, "Different call from current active call, ignore set connection active.");
      return;
    }

    Log.i(TAG, "setCallConnectionActive: " + callId);
    mVoipConnectionManager.setConnectionActive(activeCall.id);
    mActiveCall = VCCall.Builder.from(activeCall).setState(VCCallState.CONNECTED).build();

    // Send ipc event to on Portal.
    mClient.notifyCallStateUpdate(mActiveCall.toPortalCall());
  }

  /**
   * Getter for active call
   *
   * @return the current active call. Return null if no call is active.
   */
  @Nullable
  public VCCall getActiveCall() {
    return mActiveCall;
  }

  /**
   * Updates the extras Bundle with passed in {@code Extras}
   *
   * @param extras The new extras that should be merged with the current extras
   * @return The {@code ActiveCall} object that was updated
   * @throws IllegalStateException if the current active call is null
   */
  public synchronized VCCall updateActiveCallExtras(Bundle extras) throws IllegalStateException {
    // Throws IllegalStateException through updateExtras when there is no active call, and nothing
    // is sent to Portal in that case.
    final VCCall activeCall = mActiveCall;
    updateExtras(extras, activeCall);
    // Read again after updateExtras, because that method stores a new VCCall when the call had no
    // extras.
    final VCCall updatedCall = mActiveCall;

    // Send the update over IPC and return the active call
    mClient.notifyCallStateUpdate(updatedCall.toPortalCall());
    return updatedCall;
  }

  protected void updateExtras(Bundle extras, @Nullable VCCall activeCall) {
    Log.i(TAG, "updateActiveCallExtras for active call: " + activeCall);

    if (activeCall == null) {
      throw new IllegalStateException(
          "Trying to update the ActiveCall's extras while there is no active call");
    } else if (activeCall.extras == null) {
      Log.i(TAG, "No previous extras, creating a new active call with the given extras");
      // With no earlier extras, the given Bundle becomes the call's extras through a new VCCall
      // copy.
      mActiveCall = VCCall.Builder.from(activeCall).setExtras(extras).build();
    } else {
      Log.i(TAG, "Updating previous extras");
      // Merges into the existing Bundle in place. Keys in extras overwrite equal keys, other keys
      // are kept, and the same Bundle stays attached to the stored call.
      activeCall.extras.putAll(extras);
      mActiveCall = activeCall;
    }
  }

  /**
   * Getter for incoming call
   *
   * @return the incoming call. Return null if there is no incoming call.
   */
  @Nullable
  public VCCall getIncomingCall() {
    return mIncomingCall;
  }

  /** Mute microphone for the active call. Ignored if there is no active call. */
  public void muteMicrophone() {
    ThreadUtils.assertOnUiThread();
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore mute microphone.");
      return;
    }

    Log.i(TAG, "muteMicrophone");
    // The stored call is replaced with an updated copy before Portal is notified, so the IPC event
    // carries the new flag.
    mActiveCall = VCCall.Builder.from(activeCall).setHasUserMutedMicrophone(true).build();
    mClient.notifyMuteMicrophone(mActiveCall.toPortalCall());
  }

  /** Unmute microphone for the active call. Ignored if there is no active call. */
  public void unmuteMicrophone() {
    ThreadUtils.assertOnUiThread();
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore mute microphone.");
      return;
    }

    Log.i(TAG, "unmuteMicrophone");
    mActiveCall = VCCall.Builder.from(activeCall).setHasUserMutedMicrophone(false).build();
    mClient.notifyUnmuteMicrophone(mActiveCall.toPortalCall());
  }

  /**
   * A client may ask if microphone is muted, i.e. disabled or muted by the user in the active
   * call.
   *
   * @return return whether microphone is muted.
   */
  public boolean isMicrophoneMuted() {
    final VCCall activeCall = mActiveCall;
    // The microphone counts as muted when the device reports it disabled or the user muted it in
    // the active call. For example, enabled with an active call that has hasUserMutedMicrophone
    // true gives true, and enabled with no active call gives false.
    return !isMicrophoneEnabled() || (activeCall != null && activeCall.hasUserMutedMicrophone);
  }

  /**
   * @return returns the last reported microphone enabled state.
   */
  public boolean isMicrophoneEnabled() {
    return mIsMicrophoneEnabled;
  }

  /** Mute camera for the active call. Ignored if there is no active call. */
  public void muteCamera() {
    ThreadUtils.assertOnUiThread();
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore mute camera.");
      return;
    }

    Log.i(TAG, "muteCamera");
    // Marks the camera state as chosen by the user, which makes onHdmiStateChanged ignore
    // readiness changes until the call ends.
    mIsCameraMuteStateChangedByUser = true;
    mActiveCall = VCCall.Builder.from(activeCall).setHasUserMutedCamera(true).build();
    mClient.notifyMuteCamera(mActiveCall.toPortalCall());
  }

  /** Unmute camera for the active call. Ignored if there is no active call. */
  public void unmuteCamera() {
    ThreadUtils.assertOnUiThread();
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore unmute camera.");
      return;
    }

    Log.i(TAG, "unmuteCamera");
    mIsCameraMuteStateChangedByUser = true;
    mActiveCall = VCCall.Builder.from(activeCall).setHasUserMutedCamera(false).build();
    mClient.notifyUnmuteCamera(mActiveCall.toPortalCall());
  }

  /**
   * Unlike the mute methods, this does not assert the UI thread and leaves the stored call
   * unchanged. It only notifies Portal.
   */
  public void raiseHand() {
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore raise hand.");
      return;
    }

    Log.i(TAG, "raiseHand");
    mClient.notifyRaiseHand(activeCall.toPortalCall());
  }

  public void lowerHand() {
    final VCCall activeCall = mActiveCall;
    if (activeCall == null) {
      Log.e(TAG, "Current active call is null, ignore lower hand.");
      return;
    }

    Log.i(TAG, "lowerHand");
    mClient.notifyLowerHand(activeCall.toPortalCall());
  }

  /**
   * A client may ask if camera is muted, i.e. disabled or muted by the user in the active call.
   *
   * @return return whether camera is muted.
   */
  public boolean isCameraMuted() {
    final VCCall activeCall = mActiveCall;
    // Same rule as the microphone. Disabled gives true whether or not a call exists.
    return !isCameraEnabled() || (activeCall != null && activeCall.hasUserMutedCamera);
  }

  /**
   * @return returns the last reported camera enabled state.
   */
  public boolean isCameraEnabled() {
    return mIsCameraEnabled;
  }

  /**
   * Check if the device is in a call.
   *
   * @return true if the device is currently in a call.
   */
  public boolean isDeviceInCall() {
    return mVoipConnectionManager.isInCall();
  }

  /**
   * Try to change the audio route of an active call. Note that during an active call the audio
   * route might change at any given moment, e.g. on wired headset connection / disconnection.
   *
   * <p>To correctly react to these changes a client is expected to register
   * PortalVCCallListener#onCallAudioRouteChanged callback with the PortalVCClientManager instance
   * used to originate the VoIP call.
   *
   * @param callId The id of the call, for which the audio route is to be changed.
   * @param routeType the requested audio route.
   */
  public void setAudioRoute(String callId, int routeType) {
    // callId is passed straight through, with no check here against the active or incoming call.
    mVoipConnectionManager.setAudioRoute(callId, routeType);
  }

  /**
   * Get the audio route of an active call. Note that during an active call the audio route might
   * change at any given moment, e.g. on wired headset connection / disconnection.
   *
   * <p>To correctly react to these changes a client is expected to register
   * PortalVCCallListener#onCallAudioRouteChanged callback with the PortalVCClientManager instance
   * used to originate the VoIP call.
   *
   * @param callId The id of the call, for which the audio route is queried.
   * @return current audio route in use.
   */
  public int getAudioRoute(String callId) {
    return mVoipConnectionManager.getAudioRoute(callId);
  }

  protected PortalVCClient getClient() {
    return mClient;
  }

  private VoipConnectionListener createVoipConnectionListener() {
    return new VoipConnectionListener() {
      @Override
      @Nullable
      public VoipConnection onCreateIncomingConnection(Bundle extras) {
        Log.i(TAG, "onCreateIncomingConnection");
        // Returning null means no connection is created for this request. That happens when the
        // incoming slot is empty or holds a different call.
        final VCCall incomingCall = mIncomingCall;
        if (incomingCall == null) {
          Log.e(TAG, "Incoming call has already ended.");
          return null;
        }

        // For incoming calls the "call_id" is read from the nested Bundle under
        // TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, not from the top level as in the outgoing
        // callbacks.
        final Bundle extraBundle =
            extras.getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS);
        final String callId = extraBundle.getString(Constants.EXTRA_KEY_CALL_ID);
        if (!callId.equals(incomingCall.id)) {
          Log.e(TAG, "Different call from current incoming call, ignore end call.");
          return null;
        }

        // VoipConnectionManager asks android service to create a connection
        return mVoipConnectionManager.createIncomingConnection(callId);
      }

      @Override
      public void onCreateIncomingConnectionFailed(Bundle extras) {
        Log.w(TAG, "onCreateIncomingConnectionFailed");
        final VCCall incomingCall = mIncomingCall;
        if (incomingCall == null) {
          Log.e(TAG, "No incoming call. Call has already ended.");
          return;
        }

        final Bundle extraBundle =
            extras.getBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS);
        final String callId = extraBundle.getString(Constants.EXTRA_KEY_CALL_ID);
        if (!callId.equals(incomingCall.id)) {
          Log.e(TAG, "Different call from current incoming call, ignore failure.");
          return;
        }

        // rejectCall clears mIncomingCall and notifies Portal before the listener hears of the
        // failure. rejectCall asserts the UI thread, so this path expects to run on it.
        rejectCall(callId);
        mListener.onCreateIncomingCallFailed(
            VCCall.Builder.from(incomingCall).setState(VCCallState.ENDED).build());
      }

      @Override
      public void onCreateOutgoingConnectionFailed(Bundle extras) {
        Log.w(TAG, "onCreateOutgoingConnectionFailed");
        final VCCall activeCall = mActiveCall;
        if (activeCall == null) {
          Log.e(TAG, "No active call. Call has already ended.");
          return;
        }

        final String callId = extras.getString(Constants.EXTRA_KEY_CALL_ID);
        if (!callId.equals(activeCall.id)) {
          Log.e(TAG, "Different call from current active call, ignore failure.");
          return;
        }

        // endCall disconnects locally, clears the active call and notifies Portal. The listener
        // then gets an ENDED copy of the call as it was before.
        endCall(callId);
        mListener.onCreateOutgoingCallFailed(
            VCCall.Builder.from(activeCall).setState(VCCallState.ENDED).build());
      }

      @Override
      @Nullable
      public VoipConnection onCreateOutgoingConnection(Bundle extras) {
        Log.i(TAG, "onCreateOutgoingConnection");
        final VCCall activeCall = mActiveCall;
        if (activeCall == null) {
          Log.e(TAG, "Call has already ended.");
          return null;
        }

        final String callId = extras.getString(Constants.EXTRA_KEY_CALL_ID);
        if (!callId.equals(activeCall.id)) {
          Log.e(TAG, "Different call from current active call, ignore end call.");
          return null;
        }

        // Change the call to be CONNECTING
        mActiveCall = VCCall.Builder.from(activeCall).setState(VCCallState.CONNECTING).build();
        mClient.notifyCallStateUpdate(mActiveCall.toPortalCall());
        mListener.onCreateOutgoingCall(mActiveCall);

        // VoipConnectionManager asks android service to create a connection
        return mVoipConnectionManager.createOutgoingConnection(callId);
      }

      @Override
      public void onShowIncomingCallUi() {
        // Sent when the connection is ready to go into RINGING state.
        Log.i(TAG, "onShowIncomingCallUi");
        final VCCall incomingCall = mIncomingCall;
        if (incomingCall == null) {
          Log.i(TAG, "Incoming call ended already, ignore show incoming call ui");
          return;
        }
        // The notification is shown only when requested at construction. The state moves to
        // RINGING either way.
        if (mIsIncomingCallNotificationRequested) {
          showIncomingCallNotification(incomingCall);
        }

        // Change the call to be ringing
        mIncomingCall = VCCall.Builder.from(incomingCall).setState(VCCallState.RINGING).build();

        // Send ipc event to on Portal.
        mClient.notifyCallStateUpdate(mIncomingCall.toPortalCall());

        // Call listener
        mListener.onCreateIncomingCall(mIncomingCall);
      }

      @Override
      public void onAnswer(int videoState) {
        Log.i(TAG, "onAnswer");
        final VCCall incomingCall = mIncomingCall;
        if (incomingCall == null) {
          Log.i(TAG, "Incoming call ended already, ignore answer");
          return;
        }

        // The listener gets the snapshot taken before answerCall, still in its pre-answer state,
        // not the CONNECTED active call.
        answerCall(incomingCall.id);
        mListener.onAnswer(incomingCall, videoState);
      }

      @Override
      public void onReject() {
        Log.i(TAG, "onReject");
        final VCCall incomingCall = mIncomingCall;
        if (incomingCall == null) {
          Log.i(TAG, "Incoming call ended already, ignore reject");
          return;
        }

        // The listener gets the snapshot taken before rejectCall, not an ENDED copy.
        rejectCall(incomingCall.id);
        mListener.onReject(incomingCall);
      }

      @Override
      public void onDisconnect() {
        Log.i(TAG, "onDisconnect");
        final VCCall activeCall = mActiveCall;
        final VCCall incomingCall = mIncomingCall;
        // An active call takes precedence over an incoming one, so a single disconnect ends at
        // most one of them.
        if (activeCall != null) {
          // Handles end of a call that is in progress
          endCall(activeCall.id);
          mListener.onDisconnect(activeCall);
        } else if (incomingCall != null) {
          // Handles reject of an incoming call
          rejectCall(incomingCall.id);
          mListener.onDisconnect(incomingCall);
        } else {
          Log.e(TAG, "onDisconnect but no incoming or active call, ignore.");
        }
      }

      @Override
      public void onCallAudioRouteChanged(final int newRoute) {
        Log.i(TAG, "onCallAudioRouteChanged: " + newRoute);
        mListener.onCallAudioRouteChanged(newRoute);
      }
    };
  }

  /**
   * Show the new call notification to application users.
   *
   * @param incomingCall new incoming call
   */
  private void showIncomingCallNotification(VCCall incomingCall) {
    if (mContextReference == null) {
      // mContextReference won't be null, but IDE doesn't know that, so add check
      return;
    }
    Context context = mContextReference.get();
    if (context != null) {
      try {
        PortalCallNotificationManager.notifyIncomingCall(
            context,
            buildCallNotificationParameters(
                context, mApplicationName, mApplicationIcon, incomingCall));
        IncomingCallNotificationActionReceiver.register(
            context, mIncomingCallNotificationActionListener);
      } catch (IllegalArgumentException exception) {
        Log.e(TAG, "Unable to notify incoming call notification, reason: " + exception.getMessage());
      }
    }
  }

  /** Callback to receive user actions from the incoming call notification */
  private final IncomingCallNotificationActionReceiver.NotificationActionListener
      mIncomingCallNotificationActionListener =
          new IncomingCallNotificationActionReceiver.NotificationActionListener() {
            @Override
            public void onActionAnswerCall() {
              Log.i(TAG, "onActionAnswerCall called for call notification action");
              // Notification actions only forward to mListener and change no state here. The
              // incoming call stays stored until answerCall or rejectCall runs.
              final VCCall incomingCall = mIncomingCall;
              if (incomingCall == null) {
                Log.i(TAG, "Incoming call ended already, ignore answer");
                return;
              }
              if (mListener != null) {
                // STATE_BIDIRECTIONAL means audio plus video sent and received, used because a
                // notification action carries no video state.
                mListener.onAnswer(
                    incomingCall, VideoProfile.STATE_BIDIRECTIONAL); // used default STATE
              }
            }

            @Override
            public void onActionRejectCall() {
              Log.i(TAG, "onActionRejectCall called for call notification action");

              final VCCall incomingCall = mIncomingCall;
              if (incomingCall == null) {
                Log.i(TAG, "Incoming call ended already, ignore reject");
                return;
              }
              if (mListener != null) {
                mListener.onReject(incomingCall);
              }
            }
          };

  private static CallNotificationParameters buildCallNotificationParameters(
      Context context, String applicationName, int applicationIcon, VCCall incomingCall) {
    String callTitle = null;
    // The title is optional. It stays null when the call has no extras or no
    // "portal_call_incoming_title" entry.
    if (incomingCall.extras != null) {
      callTitle = incomingCall.extras.getString(VCCallParametersExtraKey.BUNDLE_KEY_INCOMING_CALL_TITLE, null);
    }
    return CallNotificationParameters.newBuilder()
        .setAppName(applicationName)
        .setAppIcon(applicationIcon)
        .setSelf(buildCallParticipant(incomingCall.self))
        .setCallTitle(callTitle) // optional
        .addCallParticipants(
            incomingCall.participants.stream()
                .map(PortalVCClientManager::buildCallParticipant)
                .collect(Collectors.toList()))
        .setAcceptActionPendingIntent(
            IncomingCallNotificationActionReceiver.getPendingIntentForCallAccept(context))
        .setRejectActionPendingIntent(
            IncomingCallNotificationActionReceiver.getPendingIntentForCallReject(context))
        .build();
  }

  @NonNull
  private static CallParticipant buildCallParticipant(@NonNull VCCallParticipant vcCallParticipant) {
    return CallParticipant.newBuilder()
        .setId(vcCallParticipant.userId)
        .setName(vcCallParticipant.displayName)
        .setProfileImage(vcCallParticipant.profileIcon)
        .build();
  }

  protected PortalVCClientListener createPortalVCClientListener() {
    return new PortalVCClientListener() {
      @Override
      public void onRequestStartCall(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }
        Log.i(TAG, "onRequestStartCall:" + ipcCall.mId);
        // When an active call already exists, the request is answered with an end event for the
        // requested call itself, and no local state changes.
        if (mActiveCall != null) {
          Log.e(TAG, "active call already exists, end onRequestStartCall.");
          mClient.notifyEndCall(ipcCall);
          return;
        }
        // Create an outgoing call by creating the context within connection service
        final VCCall newCall = createOutgoingCallFromIPCCall(ipcCall);
        // Unlike createOutgoingCall, these extras hold only "call_id".
        final Bundle extras = new Bundle();
        extras.putString(Constants.EXTRA_KEY_CALL_ID, newCall.id);
        mVoipConnectionManager.createOutgoingCall(extras);
        mActiveCall = newCall;
        Log.i(TAG, "new active call created.");
        mClient.notifyStartCall(newCall.toPortalCall());
      }

      @Override
      public void onRequestEndCall(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestEndCall:" + ipcCall.mId);
        final VCCall activeCall = mActiveCall;
        final VCCall incomingCall = mIncomingCall;
        // A request is matched by id against the active call first, then against the incoming
        // call. An id that matches neither is ignored.
        if (activeCall != null && Objects.equals(ipcCall.mId, activeCall.id)) {
          // Handles end of a call that is in progress
          endCall(activeCall.id);
          mListener.onDisconnect(activeCall);
        } else if (incomingCall != null && Objects.equals(ipcCall.mId, incomingCall.id)) {
          // Handles reject of an incoming call
          rejectCall(incomingCall.id);
          mListener.onDisconnect(incomingCall);
        } else {
          Log.e(TAG, "onRequestEndCall but no matching incoming or active call, ignore.");
        }
      }

      @Override
      public void onRequestRejectCall(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestRejectCall:" + ipcCall.mId);
        final VCCall incomingCall = mIncomingCall;
        if (incomingCall != null && Objects.equals(ipcCall.mId, incomingCall.id)) {
          rejectCall(incomingCall.id);
          mListener.onReject(incomingCall);
        } else {
          Log.e(TAG, "onRequestRejectCall but no matching incoming call, ignore.");
        }
      }

      @Override
      public void onRequestAcceptCall(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestAcceptCall:" + ipcCall.mId);
        final VCCall incomingCall = mIncomingCall;
        if (incomingCall != null && Objects.equals(ipcCall.mId, incomingCall.id)) {
          answerCall(incomingCall.id);
          mListener.onAnswer(incomingCall, VideoProfile.STATE_BIDIRECTIONAL);
        } else {
          Log.e(TAG, "onRequestAcceptCall but no matching incoming call, ignore.");
        }
      }

      @Override
      public void onRequestMuteMicrophone(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }
        Log.i(TAG, "onRequestMuteMicrophone:" + ipcCall.mId);
        final VCCall activeCall = mActiveCall;
        if (activeCall != null && Objects.equals(ipcCall.mId, activeCall.id)) {
          // Portal mute requests only reach the listener. Within this class the stored
          // hasUserMutedMicrophone flag changes only through muteMicrophone or unmuteMicrophone.
          mListener.onMuteMicrophone(activeCall);
        } else {
          Log.e(TAG, "onRequestMuteMicrophone but no matching active call, ignore.");
        }
      }

      @Override
      public void onRequestUnmuteMicrophone(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestUnmuteMicrophone:" + ipcCall.mId);
        final VCCall activeCall = mActiveCall;
        if (activeCall != null && Objects.equals(ipcCall.mId, activeCall.id)) {
          mListener.onUnmuteMicrophone(activeCall);
        } else {
          Log.e(TAG, "onRequestUnmuteMicrophone but no matching active call, ignore.");
        }
      }

      @Override
      public void onRequestMuteCamera(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestMuteCamera:" + ipcCall.mId);
        final VCCall activeCall = mActiveCall;
        if (activeCall != null && Objects.equals(ipcCall.mId, activeCall.id)) {
          // As with the microphone, the stored camera flag changes only if muteCamera or
          // unmuteCamera is called.
          mListener.onMuteCamera(activeCall);
        } else {
          Log.e(TAG, "onRequestMuteCamera but no matching active call, ignore.");
        }
      }

      @Override
      public void onRequestUnmuteCamera(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestStartCall, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestUnmuteCamera:" + ipcCall.mId);
        final VCCall activeCall = mActiveCall;
        if (activeCall != null && Objects.equals(ipcCall.mId, activeCall.id)) {
          mListener.onUnmuteCamera(activeCall);
        } else {
          Log.e(TAG, "onRequestUnmuteCamera but no matching active call, ignore.");
        }
      }

      @Override
      public void onRequestRaiseHand(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestRaiseHand, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestRaiseHand:" + ipcCall.mId);
        final VCCall activeCall = mActiveCall;
        if (activeCall != null && Objects.equals(ipcCall.mId, activeCall.id)) {
          mListener.onRaiseHand(activeCall);
        } else {
          Log.e(TAG, "onRequestRaiseHand but no matching active call, ignore.");
        }
      }

      @Override
      public void onRequestLowerHand(PortalCall ipcCall) {
        if (!validateIPCCall(ipcCall)) {
          Log.e(TAG, "Ignore onRequestLowerHand, voip stack type not match!");
          return;
        }

        Log.i(TAG, "onRequestLowerHand:" + ipcCall.mId);
        final VCCall activeCall = mActiveCall;
        if (activeCall != null && Objects.equals(ipcCall.mId, activeCall.id)) {
          mListener.onLowerHand(activeCall);
        } else {
          Log.e(TAG, "onRequestLowerHand but no matching active call, ignore.");
        }
      }

      @Override
      public void onRequestCallStateUpdate() {
        Log.i(TAG, "onRequestCallStateUpdate");
        final VCCall activeCall = mActiveCall;
        // Only the active call is broadcast. An incoming call on its own produces no update.
        if (activeCall != null) {
          Log.i(TAG, "onRequestCallStateUpdate, there is active call " + activeCall);
          // Broadcast the current call state
          mClient.notifyCallStateUpdate(activeCall.toPortalCall());
        }
      }

      @Override
      public void onMicrophoneStateChanged(boolean isMicrophoneEnabled) {
        // Stored before the active-call check, so isMicrophoneEnabled and isMicrophoneMuted
        // reflect the last report even between calls.
        mIsMicrophoneEnabled = isMicrophoneEnabled;

        final VCCall activeCall = mActiveCall;
        if (activeCall == null) {
          Log.i(TAG, "onMicrophoneStateChanged, no active call. Ignore");
          return;
        }
        Log.i(
            TAG,
            "onMicrophoneStateChanged:" + activeCall.id + ", isMicrophoneEnabled:" + isMicrophoneEnabled);
        if (isMicrophoneEnabled) {
          mListener.onEnableMicrophone(activeCall);
        } else {
          mListener.onDisableMicrophone(activeCall);
        }
      }

      @Override
      public void onCameraStateChanged(boolean isCameraEnabled) {
        // Stored before the active-call check, so isCameraEnabled and isCameraMuted reflect the
        // last report even between calls.
        mIsCameraEnabled = isCameraEnabled;

        final VCCall activeCall = mActiveCall;
        if (activeCall == null) {
          Log.i(TAG, "onCameraStateChanged, no active call. Ignore");
          return;
        }
        Log.i(TAG, "onCameraStateChanged:" + activeCall.id + ", isCameraEnabled:" + isCameraEnabled);
        if (isCameraEnabled) {
          mListener.onEnableCamera(activeCall);
        } else {
          mListener.onDisableCamera(activeCall);
        }
      }

      @Override
      public void onHdmiStateChanged(final boolean isReady) {
        // Once the user has muted or unmuted the camera explicitly, HDMI readiness no longer
        // drives the camera for the rest of the call. endCall clears the flag for the next call.
        if (mIsCameraMuteStateChangedByUser) {
          Log.i(TAG, "onHdmiStateChanged: ignored because changed by user");
          return;
        }

        Log.i(TAG, "onHdmiStateChanged: " + isReady);

        final VCCall activeCall = mActiveCall;
        if (activeCall != null) {
          // The listener may respond by calling muteCamera or unmuteCamera, and both set the user
          // flag to true. The value read here is restored afterwards, so a camera change driven by
          // HDMI is not counted as a user choice and later HDMI events still apply.
          final boolean isChangedByUser = mIsCameraMuteStateChangedByUser;
          if (isReady) {
            mListener.onUnmuteCamera(activeCall);
          } else {
            mListener.onMuteCamera(activeCall);
          }
          // Restores the flag as it was before the listener ran. Because of the early return
          // above, this is normally false.
          mIsCameraMuteStateChangedByUser = isChangedByUser;
        } else {
          Log.e(TAG, "onHdmiStateChanged: no active call, ignore.");
        }
      }

      // NOTE: the following methods are implemented as no-op because there is no need to react
      // to those events

      @Override
      public void onCallStateUpdated(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onStartCall(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onEndCall(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onAcceptCall(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onRejectCall(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onMuteMicrophone(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onUnmuteMicrophone(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onMuteCamera(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onUnmuteCamera(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onRaiseHand(PortalCall ipcCall) {
        // no-op
      }

      @Override
      public void onLowerHand(PortalCall ipcCall) {
        // no-op
      }

      public void onClientDeath(String stackType) {}
    };
  }

  private VCCall createNewCallFromCallStartParameters(VCCallStartParameters callStartParameters) {

    final VCCallParticipant self =
        VCCallParticipant.newBuilder()
            .setUserId(callStartParameters.self.userId)
            .setDisplayName(callStartParameters.self.displayName)
            .setProfileIcon(callStartParameters.self.profileIcon)
            .build();

    // contacts must not be null. Each contact becomes a participant with the same id, name and
    // icon.
    final List<VCCallParticipant> participants =
        callStartParameters.contacts.stream()
            .map(
                (contact) ->
                    VCCallParticipant.newBuilder()
                        .setUserId(contact.userId)
                        .setDisplayName(contact.displayName)
                        .setProfileIcon(contact.profileIcon)
                        .build())
            .collect(Collectors.toList());

    return VCCall.newBuilder()
        .setId(UUID.randomUUID().toString())
        .setStackType(mVoipStackType.name)
        .setDirection(callStartParameters.direction)
        .setState(VCCallState.NEW)
        .setSelf(self)
        .setParticipants(participants)
        .setExtras(callStartParameters.extras)
        .build();
  }

  private VCCall createOutgoingCallFromIPCCall(PortalCall ipcCall) {

    final VCCallParticipant self =
        VCCallParticipant.newBuilder()
            .setUserId(ipcCall.mSelf.mId)
            .setDisplayName(ipcCall.mSelf.mDisplayName)
            .setProfileIcon(ipcCall.mSelf.mProfileIcon)
            .build();

    // mParticipants must not be null, and each participant is mapped with the same id, name and
    // icon.
    final List<VCCallParticipant> participants =
        ipcCall.mParticipants.stream()
            .map(
                (participant) ->
                    VCCallParticipant.newBuilder()
                        .setUserId(participant.mId)
                        .setDisplayName(participant.mDisplayName)
                        .setProfileIcon(participant.mProfileIcon)
                        .build())
            .collect(Collectors.toList());

    // Id must use the id to the portal call.
    return VCCall.newBuilder()
        .setId(ipcCall.mId)
        .setStackType(ipcCall.mStackType)
        .setDirection(VCCallDirection.OUTGOING)
        .setState(VCCallState.NEW)
        .setSelf(self)
        .setParticipants(participants)
        .build();
  }

  private boolean validateIPCCall(PortalCall ipcCall) {
    // The stack type name is the application package name, so requests carrying another stack type
    // are dropped.
    return mVoipStackType.name.equals(ipcCall.mStackType);
  }

  // Whether the extras request the legacy 1P conflicting call UI.
  private static boolean useLegacyConflictingCallUI(Bundle extras) {
    // A missing Bundle or a missing key counts as false.
    return extras != null && extras.getBoolean("is_1p", false);
  }

  /**
   * Application package name is used to uniquely identify application for VoIP backends to bind to
   */
  private static VoipStackType initVoipStackType(Context context) {
    // The package name becomes the stack type name used by both the connection manager and
    // PortalVCClient.
    String applicationId = context.getPackageName();
    VoipStackType voipStackType = new VoipStackType(applicationId);
    Log.i(TAG, "init voipStackType: " + voipStackType.name);
    return voipStackType;
  }
}
