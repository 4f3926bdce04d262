/*
 * Client that binds to a system service through an explicit intent and exposes camera and
 * microphone state over a binder interface. Each public method hands a lambda to the inherited
 * queue, which receives a binder and a source and must complete the source with a value or the
 * caught exception. The listener map ties each caller's listener to the callback stub sent to the
 * service, so a later unregister passes that same stub back.
 */
package com.facebook.portal.systemstate;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.facebook.portal.client.PortalClient;
import com.facebook.portal.systemstate.ipc.ISystemState;
import com.facebook.portal.systemstate.ipc.ISystemStateCallback;
import com.facebook.portal.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Provides access to the device's global state. */
@TargetApi(Build.VERSION_CODES.P)
public class SystemStateClient extends PortalClient {

  /** Listener to be notified of changes to the global device state. */
  public interface SystemStateListener {
    public void onCameraStateChanged(boolean enabled);

    public void onMicrophoneStateChanged(boolean enabled);
  }

  /**
   * Keys are held weakly, so once a listener is reachable nowhere else its entry can vanish and
   * unregistering it becomes a no-op; the synchronized wrapper covers access from the queued
   * lambdas.
   */
  private final Map<SystemStateListener, ISystemStateCallback> mListeners =
      Collections.synchronizedMap(new WeakHashMap<SystemStateListener, ISystemStateCallback>());

  public SystemStateClient(Context context) {
    super(context, bindIntent(), null, new PortalClient.Options());
  }

  @Override
  public void destroy() {
    super.destroy();
    // Drops all listener-to-stub pairs, so unregister calls after destroy find nothing and send
    // nothing to the service.
    mListeners.clear();
  }

  private static Intent bindIntent() {
    // Setting the package makes the intent explicit, so only that one package's service can match
    // it.
    Intent intent = new Intent("com.facebook.aloha.system.device.BIND_SYSTEM_STATE_SERVICE");
    intent.setPackage("com.facebook.aloha.system.device");
    return intent;
  }

  /** Checks if the camera is enabled. */
  public Task<Boolean> isCameraEnabled() {
    return queue(
        (binder, source, token) -> {
          try {
            boolean result = ISystemState.Stub.asInterface(binder).isCameraEnabled();
            source.setSuccess(result);
          } catch (Exception e) {
            source.setFailure(e);
          }
        });
  }

  /** Checks if the microphone is enabled. */
  public Task<Boolean> isMicrophoneEnabled() {
    return queue(
        (binder, source, token) -> {
          try {
            boolean result = ISystemState.Stub.asInterface(binder).isMicrophoneEnabled();
            source.setSuccess(result);
          } catch (Exception e) {
            source.setFailure(e);
          }
        });
  }

  /** Registers a listener for changes to the global device state. */
  public Task<Void> registerListener(SystemStateListener listener) {
    // Each call builds a fresh stub, and the map keeps only the latest stub for a given listener.
    ISystemStateCallback callback = createSystemStateCallback(listener);
    return queue(
        (binder, source, token) -> {
          try {
            ISystemState.Stub.asInterface(binder).registerCallback(callback);
            // Stored only after registerCallback returns without throwing, so a failed
            // registration leaves no entry.
            mListeners.put(listener, callback);
            source.setSuccess(null);
          } catch (Exception e) {
            source.setFailure(e);
          }
        });
  }

  /** Unregisters a listener from receiving changes to the global device state. */
  public Task<Void> unregisterListener(SystemStateListener listener) {
    return queue(
        (binder, source, token) -> {
          try {
            // An unknown listener still completes successfully, with no call to the service.
            if (mListeners.containsKey(listener)) {
              ISystemState.Stub.asInterface(binder).unregisterCallback(mListeners.get(listener));
              mListeners.remove(listener);
            }
            source.setSuccess(null);
          } catch (Exception e) {
            source.setFailure(e);
          }
        });
  }

  /**
   * Wraps the listener in a binder stub whose methods forward each state change unchanged.
   */
  private static ISystemStateCallback createSystemStateCallback(SystemStateListener listener) {
    return new com.facebook.portal.systemstate.ipc.ISystemStateCallback.Stub() {
      @Override
      public void onCameraStateChanged(boolean enabled) {
        listener.onCameraStateChanged(enabled);
      }

      @Override
      public void onMicrophoneStateChanged(boolean enabled) {
        listener.onMicrophoneStateChanged(enabled);
      }
    };
  }
}
