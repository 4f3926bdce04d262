/*
 * Stand-in for the device's system state service (not the real one), bound through
 * StandInDevice. Test and example code only.
 */
package com.facebook.portal.stubs;

import android.os.IBinder;
import android.os.RemoteException;

import com.facebook.portal.systemstate.ipc.ISystemState;
import com.facebook.portal.systemstate.ipc.ISystemStateCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the camera and microphone enabled flags and tells registered callbacks of each change. */
public class StandInSystemState extends ISystemState.Stub {
  private boolean mCameraEnabled = true;
  private boolean mMicrophoneEnabled = true;
  /** Registered callbacks, as the service reaches them across the binder, by their binder. */
  public final Map<IBinder, ISystemStateCallback> callbacks = new LinkedHashMap<>();

  @Override public boolean isCameraEnabled() {
    return mCameraEnabled;
  }

  @Override public boolean isMicrophoneEnabled() {
    return mMicrophoneEnabled;
  }

  @Override public void registerCallback(ISystemStateCallback callback) {
    callbacks.put(callback.asBinder(),
        ISystemStateCallback.Stub.asInterface(StandInDevice.crossProcess(callback.asBinder())));
  }

  @Override public void unregisterCallback(ISystemStateCallback callback) {
    callbacks.remove(callback.asBinder());
  }

  public void setCameraEnabled(boolean enabled) throws RemoteException {
    mCameraEnabled = enabled;
    for (ISystemStateCallback callback : new ArrayList<>(callbacks.values())) {
      callback.onCameraStateChanged(enabled);
    }
  }

  public void setMicrophoneEnabled(boolean enabled) throws RemoteException {
    mMicrophoneEnabled = enabled;
    for (ISystemStateCallback callback : new ArrayList<>(callbacks.values())) {
      callback.onMicrophoneStateChanged(enabled);
    }
  }
}
