/*
 * Stand-in for the device's calling service (not the real one), bound through StandInDevice.
 * Test and example code only.
 */
package com.facebook.portal.stubs;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.facebook.portal.calling.ipc.IPortalVCService;
import com.facebook.portal.calling.ipc.IPortalVCServiceCallback;
import com.facebook.portal.calling.ipc.model.PortalCall;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps each registered callback by token and stack type and the device's view of each call from
 * the notifications it receives, and sends requests and state changes to the registered callbacks.
 */
public class StandInCallingService extends IPortalVCService.Stub {

  /** One request or state change of {@link IPortalVCServiceCallback}. */
  public interface Message {
    void sendTo(IPortalVCServiceCallback callback) throws RemoteException;
  }

  /** A registered callback, as the service sees it across the binder. */
  public static final class Registration {
    public final String stackType;
    public final IPortalVCServiceCallback callback;

    Registration(String stackType, IPortalVCServiceCallback callback) {
      this.stackType = stackType;
      this.callback = callback;
    }
  }

  /** Registered callbacks by token. */
  public final Map<IBinder, Registration> callbacks = new LinkedHashMap<>();
  /** The latest state of each call the app told of, by call id. */
  public final Map<String, PortalCall> calls = new LinkedHashMap<>();
  /** Ids of the calls whose hand is raised. */
  public final Set<String> raisedHands = new HashSet<>();
  /** Each notification received, as "method callId state", in order. */
  public final List<String> events = new ArrayList<>();
  /** Each dispatch received: method id and payload. */
  public final Map<String, Bundle> dispatched = new LinkedHashMap<>();

  private final StandInSystemState mSystemState;

  public StandInCallingService(StandInSystemState systemState) {
    mSystemState = systemState;
  }

  /** Sends a request or state change to each callback registered for the stack type. */
  public void send(String stackType, Message message) throws RemoteException {
    for (Registration registration : new ArrayList<>(callbacks.values())) {
      if (registration.stackType.equals(stackType)) {
        message.sendTo(registration.callback);
      }
    }
  }

  private void notified(String method, PortalCall call) {
    events.add(method + " " + call.mId + " " + call.mState);
    calls.put(call.mId, call);
  }

  @Override public void notifyCallStateUpdated(PortalCall call) {
    notified("notifyCallStateUpdated", call);
  }

  @Override public void notifyStartCall(PortalCall call) {
    notified("notifyStartCall", call);
  }

  @Override public void notifyEndCall(PortalCall call) {
    notified("notifyEndCall", call);
    raisedHands.remove(call.mId);
  }

  @Override public void notifyAcceptCall(PortalCall call) {
    notified("notifyAcceptCall", call);
  }

  @Override public void notifyRejectCall(PortalCall call) {
    notified("notifyRejectCall", call);
  }

  @Override public void notifyMuteMicrophone(PortalCall call) {
    notified("notifyMuteMicrophone", call);
  }

  @Override public void notifyUnmuteMicrophone(PortalCall call) {
    notified("notifyUnmuteMicrophone", call);
  }

  @Override public void notifyMuteCamera(PortalCall call) {
    notified("notifyMuteCamera", call);
  }

  @Override public void notifyUnmuteCamera(PortalCall call) {
    notified("notifyUnmuteCamera", call);
  }

  @Override public void notifyRaiseHand(PortalCall call) {
    notified("notifyRaiseHand", call);
    raisedHands.add(call.mId);
  }

  @Override public void notifyLowerHand(PortalCall call) {
    notified("notifyLowerHand", call);
    raisedHands.remove(call.mId);
  }

  /** Keeps the callback and tells it the device's microphone and camera state. */
  @Override public void registerCallback(IBinder token, String stackType, IPortalVCServiceCallback callback)
      throws RemoteException {
    IPortalVCServiceCallback remote =
        IPortalVCServiceCallback.Stub.asInterface(StandInDevice.crossProcess(callback.asBinder()));
    callbacks.put(token, new Registration(stackType, remote));
    remote.onMicrophoneStateChanged(mSystemState.isMicrophoneEnabled());
    remote.onCameraStateChanged(mSystemState.isCameraEnabled());
  }

  @Override public void unregisterCallback(IBinder token) {
    callbacks.remove(token);
  }

  @Override public void dispatch(PortalCall call, String methodId, Bundle payload) {
    events.add("dispatch " + (call == null ? null : call.mId) + " " + methodId);
    dispatched.put(methodId, payload);
  }

  @Override public void dispatchWithStackType(String stackType, String methodId, Bundle payload) {
    events.add("dispatchWithStackType " + stackType + " " + methodId);
    dispatched.put(methodId, payload);
  }
}
