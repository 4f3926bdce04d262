/*
 * Builds a PortalVCClientManager whose events pass through an inner listener wrapper, and
 * registers a PortalCallDelegate with PortalCall so platform call controls act on the same
 * manager. Microphone, camera and disconnect events, whether they come from the manager or from a
 * control click, run through the handle methods. Those methods forward each event to the caller's
 * listener and push CallState snapshots to every registered PortalCallStateListener. Creation,
 * answer, reject, hand and audio route events only reach the caller's listener. The listener set
 * is the shared state: the delegate adds and removes entries, and the notify methods iterate over
 * it.
 */
package com.facebook.portal.calling.external;

import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.model.framework.CallState;
import com.facebook.portal.model.framework.PortalCall;
import com.facebook.portal.model.framework.PortalCallDelegate;
import com.facebook.portal.model.framework.PortalCallStateListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Portal VC Control Wrapper handles mapping Portal SDK workflow to
 * third-party SDK control actions. For instance, microphone mute/unmute
 * has impact on supporting state, which is kept here rather than in the
 * PortalVC interface.
 */
class PortalVCControlWrapper {

  private static final String TAG = "PortalVCControlWrapper";
  private final PortalVCClientManager mPortalVCClientManager;
  private final PortalVCCallListenerWrapper mPortalVCCallListenerWrapper;
  /**
   * CopyOnWriteArraySet lets add and remove run while the notify methods iterate, and a listener
   * added twice is stored once.
   */
  private final Set<PortalCallStateListener> mPortalCallStateListeners = new CopyOnWriteArraySet<>();

  public PortalVCControlWrapper(
      @NonNull final Context context,
      @NonNull final String applicationName,
      @DrawableRes int applicationIcon,
      final ComponentName connectionService,
      @NonNull final PortalVCCallListener callListener,
      final boolean incomingCallNotificationRequested) {
    // Built before the manager because the manager receives this wrapper, not the caller's
    // listener, as its listener.
    mPortalVCCallListenerWrapper = new PortalVCCallListenerWrapper(callListener);
    mPortalVCClientManager =
        new PortalVCClientManager(context, applicationName, applicationIcon,
          connectionService, mPortalVCCallListenerWrapper,
          incomingCallNotificationRequested);
    final PortalCallDelegate callDelegate = createPortalCallDelegate();
    // The delegate is installed last, once the manager it reads from exists.
    PortalCall.Companion.instance().setPortalCallDelegate(callDelegate);
  }

  public PortalVCClientManager getPortalVCClientManager() {
    return mPortalVCClientManager;
  }

  /**
   * The manager is muted before anything is reported, so the listener sees the new state; isMuted
   * is passed as true and only the enabled flag is read back from the manager.
   */
  private void handleMuteMicrophone(@NonNull final VCCall call) {
    mPortalVCClientManager.muteMicrophone();
    // Calls base rather than the wrapper, because the wrapper's onMuteMicrophone routes back into
    // this method and would loop; the other handlers use base for the same reason.
    mPortalVCCallListenerWrapper.base.onMuteMicrophone(call);
    notifyMicrophoneState(true, mPortalVCClientManager.isMicrophoneEnabled());
  }

  private void handleUnmuteMicrophone(@NonNull final VCCall call) {
    mPortalVCClientManager.unmuteMicrophone();
    mPortalVCCallListenerWrapper.base.onUnmuteMicrophone(call);
    notifyMicrophoneState(false, mPortalVCClientManager.isMicrophoneEnabled());
  }

  /**
   * Enabling does not change mute, because the mute flag is read from the manager; an enabled but
   * muted microphone reports MicrophoneState(true, true).
   */
  private void handleEnableMicrophone(@NonNull final VCCall call) {
    mPortalVCCallListenerWrapper.base.onEnableMicrophone(call);
    notifyMicrophoneState(mPortalVCClientManager.isMicrophoneMuted(), true);
  }

  /**
   * Disabling reports muted and disabled without consulting the manager.
   */
  private void handleDisableMicrophone(@NonNull final VCCall call) {
    mPortalVCCallListenerWrapper.base.onDisableMicrophone(call);
    notifyMicrophoneState(true, false);
  }

  /**
   * Builds a fresh MicrophoneState for each listener. Its first argument is the mute flag, the
   * opposite of the turned-on flag that notifyCameraState takes.
   */
  private void notifyMicrophoneState(boolean isMuted, boolean isEnabled) {
    mPortalCallStateListeners.forEach(item -> {
      item.onMicrophoneStateChanged(
        new CallState.MicrophoneState(isMuted, isEnabled)
      );
    });
  }

  /**
   * Camera state is reported as on or off, so unmuting the camera reports isTurnedOn as true.
   */
  private void handleTurnOnCamera(@NonNull final VCCall call) {
    mPortalVCClientManager.unmuteCamera();
    mPortalVCCallListenerWrapper.base.onUnmuteCamera(call);
    notifyCameraState(true, mPortalVCClientManager.isCameraEnabled());
  }

  private void handleTurnOffCamera(@NonNull final VCCall call) {
    mPortalVCClientManager.muteCamera();
    mPortalVCCallListenerWrapper.base.onMuteCamera(call);
    notifyCameraState(false, mPortalVCClientManager.isCameraEnabled());
  }

  /**
   * Turned-on comes from the manager, so enabling a muted camera reports CameraState(false, true).
   */
  private void handleEnableCamera(@NonNull final VCCall call) {
    mPortalVCCallListenerWrapper.base.onEnableCamera(call);
    notifyCameraState(!mPortalVCClientManager.isCameraMuted(), true);
  }

  /**
   * Disabling reports off and disabled without consulting the manager.
   */
  private void handleDisableCamera(@NonNull final VCCall call) {
    mPortalVCCallListenerWrapper.base.onDisableCamera(call);
    notifyCameraState(false, false);
  }

  private void notifyCameraState(boolean isTurnedOn, boolean isEnabled) {
    mPortalCallStateListeners.forEach(item -> {
      item.onCameraStateChanged(
        new CallState.CameraState(isTurnedOn, isEnabled)
      );
    });
  }

  /**
   * Both snapshots are read entirely from the manager, with camera mute negated into turned-on, so
   * listeners see the state the manager holds after the disconnect.
   */
  private void handleEndCall(@NonNull final VCCall call) {
    mPortalVCCallListenerWrapper.base.onDisconnect(call);
    notifyMicrophoneState(
      mPortalVCClientManager.isMicrophoneMuted(),
      mPortalVCClientManager.isMicrophoneEnabled()
    );
    notifyCameraState(
      !mPortalVCClientManager.isCameraMuted(),
      mPortalVCClientManager.isCameraEnabled()
    );
  }

  /**
   * The audio route only reaches the caller's listener; no state listener is told.
   */
  private void handleCallAudioRouteChanged(final int callAudioRoute) {
    mPortalVCCallListenerWrapper.base.onCallAudioRouteChanged(callAudioRoute);
  }

  /**
   * Each control reads the manager's active call and does nothing when there is none, so a click
   * with no active call is dropped.
   */
  private PortalCallDelegate createPortalCallDelegate() {
    return new PortalCallDelegate() {
      @Override
      public void muteMicrophone() {
        Log.i(TAG, "mute microphone control clicked");
        final VCCall call = mPortalVCClientManager.getActiveCall();
        if (call != null) {
          handleMuteMicrophone(call);
        }
      }

      @Override
      public void unmuteMicrophone() {
        Log.i(TAG, "unmute microphone control clicked");
        final VCCall call = mPortalVCClientManager.getActiveCall();
        if (call != null) {
          handleUnmuteMicrophone(call);
        }
      }

      @Override
      public void turnOffCamera() {
        Log.i(TAG, "turn off camera control clicked");
        final VCCall call = mPortalVCClientManager.getActiveCall();
        if (call != null) {
          handleTurnOffCamera(call);
        }
      }

      @Override
      public void turnOnCamera() {
        Log.i(TAG, "turn on camera control clicked");
        final VCCall call = mPortalVCClientManager.getActiveCall();
        if (call != null) {
          handleTurnOnCamera(call);
        }
      }

      @Override
      public void endCall() {
        Log.i(TAG, "endCall control clicked");
        final VCCall call = mPortalVCClientManager.getActiveCall();
        if (call != null) {
          // trigger control actions that effect portal SDK listener.
          mPortalVCClientManager.endCall(call.id);
          // The manager ends the call first, so handleEndCall reports the state left after ending.
          handleEndCall(call);
        }
      }

      @Override
      public void removeCallStateListener(
        @NonNull PortalCallStateListener listener) {
        Log.i(TAG, "removeCallStateListener");
        // Removing a listener that was never added leaves the set unchanged.
        mPortalCallStateListeners.remove(listener);
      }

      @Override
      public void addCallStateListener(
        @NonNull PortalCallStateListener listener) {
        Log.i(TAG, "addCallStateListener");
        // The new listener is sent the current camera and microphone state at once rather than
        // waiting for the next change; with the camera muted, for example, it first gets
        // CameraState(false, enabled).
        mPortalCallStateListeners.add(listener);
        // broadcast current state.
        final boolean isCameraOn = !mPortalVCClientManager.isCameraMuted();
        final boolean isMicrophoneUnmuted = !mPortalVCClientManager.isMicrophoneMuted();
        Log.i(TAG, "update call control state: camera on[" + isCameraOn + "] microphone on[" + isMicrophoneUnmuted + "]");
        listener.onCameraStateChanged(
          new CallState.CameraState(isCameraOn, mPortalVCClientManager.isCameraEnabled())
        );
        listener.onMicrophoneStateChanged(
          new CallState.MicrophoneState(!isMicrophoneUnmuted, mPortalVCClientManager.isMicrophoneEnabled())
        );
      }
    };
  }

  /**
   * Sits between the manager and the caller's listener. Creation, answer, reject and hand events
   * go straight to base. Disconnect, microphone, camera and audio route events go through the
   * outer handle methods, so state listeners are updated as well.
   */
  private class PortalVCCallListenerWrapper implements PortalVCCallListener {

    /**
     * Public so the handle methods can reach the caller's listener without re-entering this
     * wrapper.
     */
    public final PortalVCCallListener base;

    public PortalVCCallListenerWrapper (PortalVCCallListener base) {
      this.base = base;
    }

    @Override
    public void onCreateIncomingCallFailed(VCCall call) {
      base.onCreateIncomingCallFailed(call);
    }

    @Override
    public void onCreateIncomingCall(VCCall call) {
      base.onCreateIncomingCall(call);
    }

    @Override
    public void onCreateOutgoingCallFailed(VCCall call) {
      base.onCreateOutgoingCallFailed(call);
    }

    @Override
    public void onCreateOutgoingCall(VCCall call) {
      base.onCreateOutgoingCall(call);
    }

    @Override
    public void onAnswer(VCCall call, int videoState) {
      base.onAnswer(call, videoState);
    }

    @Override
    public void onReject(VCCall call) {
      base.onReject(call);
    }

    @Override
    public void onDisconnect(VCCall call) {
      // handleEndCall calls base.onDisconnect and also sends both state snapshots.
      handleEndCall(call);
    }

    @Override
    public void onMuteMicrophone(VCCall call) {
      handleMuteMicrophone(call);
    }

    @Override
    public void onUnmuteMicrophone(VCCall call) {
      handleUnmuteMicrophone(call);
    }

    @Override
    public void onEnableMicrophone(VCCall call) {
      handleEnableMicrophone(call);
    }

    @Override
    public void onDisableMicrophone(VCCall call) {
      handleDisableMicrophone(call);
    }

    @Override
    public void onMuteCamera(VCCall call) {
      handleTurnOffCamera(call);
    }

    @Override
    public void onUnmuteCamera(VCCall call) {
      handleTurnOnCamera(call);
    }

    @Override
    public void onEnableCamera(VCCall call) {
      handleEnableCamera(call);
    }

    @Override
    public void onDisableCamera(VCCall call) {
      handleDisableCamera(call);
    }

    @Override
    public void onRaiseHand(VCCall call) {
      base.onRaiseHand(call);
    }

    @Override
    public void onLowerHand(VCCall call) {
      base.onLowerHand(call);
    }

    @Override
    public void onCallAudioRouteChanged(final int callAudioRoute) {
      handleCallAudioRouteChanged(callAudioRoute);
    }
  }
}
