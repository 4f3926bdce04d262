package com.facebook.portal.calling.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.telecom.CallAudioState;
import android.telecom.Connection;

import com.facebook.portal.Await;
import com.facebook.portal.calling.ipc.model.PortalCall;
import com.facebook.portal.calling.ipc.model.PortalCallParticipant;
import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.calling.model.VCCallState;
import com.facebook.portal.model.framework.CallState;
import com.facebook.portal.model.framework.PortalCallDelegate;
import com.facebook.portal.model.framework.PortalCallStateListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** In-call controls, requests from the device, and the call delegate of the UI mode. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest extends CallingTestBase {

  private PortalCall seen(VCCall call) {
    // The last copy of the call the service received.
    return mService.calls.get(call.id);
  }

  @Test
  public void controlsChangeTheActiveCallAndTellTheService() {
    init(false);
    // Updating extras needs an active call; before one exists it throws IllegalStateException.
    assertThrows(IllegalStateException.class, () -> mCalling.updateActiveCallExtras(new Bundle()));
    VCCall call = activeCall();
    assertFalse(mCalling.isMicrophoneMuted());
    assertFalse(mCalling.isCameraMuted());

    mCalling.muteMicrophone();
    mCalling.muteCamera();
    assertTrue(mCalling.isMicrophoneMuted());
    assertTrue(mCalling.isCameraMuted());
    mCalling.raiseHand();
    // Three events from connecting plus one each for microphone, camera and hand make six.
    events(6);
    assertTrue(seen(call).mmHasUserMutedMicrophone);
    assertTrue(seen(call).mHasUserMutedCamera);
    assertTrue(mService.raisedHands.contains(call.id));

    mCalling.unmuteMicrophone();
    mCalling.unmuteCamera();
    mCalling.lowerHand();
    assertFalse(mCalling.isMicrophoneMuted());
    assertFalse(mCalling.isCameraMuted());
    // Three more controls bring the count to nine.
    events(9);
    assertFalse(seen(call).mmHasUserMutedMicrophone);
    assertFalse(mService.raisedHands.contains(call.id));

    Bundle first = new Bundle();
    first.putString("a", "1");
    mCalling.updateActiveCallExtras(first);
    Bundle second = new Bundle();
    second.putString("b", "2");
    // Extras are merged: the second update keeps "a" from the first and adds "b".
    VCCall updated = mCalling.updateActiveCallExtras(second);
    assertEquals("1", updated.extras.getString("a"));
    assertEquals("2", updated.extras.getString("b"));
    // Each extras update adds one event, 9 + 2 = 11.
    events(11);
    assertEquals("2", seen(call).mExtras.getString("b"));
  }

  @Test
  public void deviceDisabledMicrophoneAndCameraCountAsMuted() throws Exception {
    init(false);
    activeCall();
    mService.send(mStack, callback -> {
      callback.onMicrophoneStateChanged(false);
      callback.onCameraStateChanged(false);
    });
    // Both changes arrive off the main thread; waiting on the camera, sent last, covers the
    // microphone too.
    Await.until(() -> mCalling.isCameraMuted());
    assertTrue(mCalling.isMicrophoneMuted());
    // Device-disabled microphone and camera are reported to the listener as onDisable callbacks,
    // unlike user mutes.
    assertEquals(List.of("onCreateOutgoingCall CONNECTING", "onDisableMicrophone CONNECTED", "onDisableCamera CONNECTED"),
        mHeard);
  }

  @Test
  public void audioRouteAndInCallComeFromTelecom() {
    init(false);
    Connection connection = placeCall();
    String id = mCalling.getActiveCall().id;
    // before Telecom has told the connection any audio state
    assertEquals(CallAudioState.ROUTE_SPEAKER, mCalling.getAudioRoute(id));
    mCalling.setAudioRoute(id, CallAudioState.ROUTE_SPEAKER);
    // Telecom tells the connection its audio state
    ReflectionHelpers.callInstanceMethod(connection, "setCallAudioState", ReflectionHelpers.ClassParameter.from(
        CallAudioState.class, new CallAudioState(false, CallAudioState.ROUTE_EARPIECE,
            CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER)));

    assertEquals(CallAudioState.ROUTE_EARPIECE, mCalling.getAudioRoute(id));
    // Index 0 is the outgoing call's creation, so the route change is the second entry heard.
    assertEquals("onCallAudioRouteChanged " + CallAudioState.ROUTE_EARPIECE, mHeard.get(1));
    mCalling.setAudioRoute(id, CallAudioState.ROUTE_SPEAKER);
    // An unknown call id also gives the speaker default.
    assertEquals(CallAudioState.ROUTE_SPEAKER, mCalling.getAudioRoute("no such call"));
    assertFalse(mCalling.isDeviceInCall());
    // isDeviceInCall reflects Telecom's in-call flag.
    mTelecom.setIsInCall(true);
    assertTrue(mCalling.isDeviceInCall());
  }

  @Test
  public void deviceRequestsReachTheListener() throws Exception {
    init(false);
    PortalCall request = new PortalCall.Builder().setId("dev-1").setStackType(mStack)
        .setSelf(new PortalCallParticipant.Builder().setId("me").build()).build();
    // A start request from the device creates an outgoing call that keeps the device's id.
    mService.send(mStack, callback -> callback.onRequestStartCall(request));
    Await.until(() -> mCalling.getActiveCall() != null);
    assertEquals("dev-1", mCalling.getActiveCall().id);
    mTelecom.allowOutgoingCall(mTelecom.getLastOutgoingCall());
    mCalling.setCallConnectionActive("dev-1");

    PortalCall call = ipcCall("dev-1");
    // Same id but another app's stack, so the end request that follows produces nothing.
    PortalCall otherApp = new PortalCall.Builder().setId("dev-1").setStackType("tel:other.app").build();
    mService.send(mStack, callback -> {
      callback.onRequestEndCall(otherApp);
      callback.onRequestMuteMicrophone(call);
      callback.onRequestUnmuteMicrophone(call);
      callback.onRequestMuteCamera(call);
      callback.onRequestUnmuteCamera(call);
      callback.onRequestRaiseHand(call);
      callback.onRequestLowerHand(call);
      // A request naming a call id the app does not have; the heard list below still ends with
      // onMuteCamera CONNECTED.
      callback.onRequestMuteCamera(ipcCall("another call"));
      callback.onMicrophoneStateChanged(true);
      callback.onCameraStateChanged(true);
      // The HDMI change and the state-update request add no listener entries; the request instead
      // makes the app send notifyCallStateUpdated.
      callback.onHdmiStateChanged(false);
      callback.onRequestCallStateUpdate();
    });
    // One creation entry plus nine from the device make ten.
    Await.until(() -> mHeard.size() == 10);
    assertEquals(List.of("onCreateOutgoingCall CONNECTING", "onMuteMicrophone CONNECTED",
        "onUnmuteMicrophone CONNECTED", "onMuteCamera CONNECTED", "onUnmuteCamera CONNECTED",
        "onRaiseHand CONNECTED", "onLowerHand CONNECTED", "onEnableMicrophone CONNECTED",
        "onEnableCamera CONNECTED", "onMuteCamera CONNECTED"), mHeard);
    // Fourth event, with the short device id kept and state 4, CONNECTED.
    assertEquals("notifyCallStateUpdated dev-1 4", events(4).get(3));
  }

  @Test
  public void deviceAcceptsAndRejectsIncomingCalls() throws Exception {
    init(false);
    ringingCall("Ann");
    String first = mCalling.getIncomingCall().id;
    // An accept request from the device answers the ringing call, making it the active CONNECTED
    // call.
    mService.send(mStack, callback -> callback.onRequestAcceptCall(ipcCall(first)));
    Await.until(() -> mCalling.getActiveCall() != null);
    assertEquals(VCCallState.CONNECTED, mCalling.getActiveCall().state);

    ringingCall("Bob");
    String second = mCalling.getIncomingCall().id;
    // A reject request clears the incoming call; the listener saw both while they were still
    // RINGING.
    mService.send(mStack, callback -> callback.onRequestRejectCall(ipcCall(second)));
    Await.until(() -> mCalling.getIncomingCall() == null);
    assertEquals(List.of("onCreateIncomingCall RINGING", "onAnswer RINGING", "onCreateIncomingCall RINGING",
        "onReject RINGING"), mHeard);
  }

  @Test
  public void uiModeDelegateActsOnTheActiveCallAndTellsStateListeners() {
    // With the UI component, init also installs a call delegate on the framework's PortalCall
    // singleton.
    init(true);
    PortalCallDelegate delegate = com.facebook.portal.model.framework.PortalCall.Companion.instance().getPortalCallDelegate();
    assertNotNull(delegate);
    List<CallState> states = new ArrayList<>();
    PortalCallStateListener listener = new PortalCallStateListener() {
      @Override public void onMicrophoneStateChanged(CallState.MicrophoneState state) {
        states.add(state);
      }
      @Override public void onCameraStateChanged(CallState.CameraState state) {
        states.add(state);
      }
    };
    VCCall call = activeCall();
    // Adding a listener immediately reports the current camera and then microphone state.
    delegate.addCallStateListener(listener);
    assertEquals(List.of(new CallState.CameraState(true, true), new CallState.MicrophoneState(false, true)), states);

    states.clear();
    // Each delegate action is reported to state listeners and also to the app's listener as the
    // matching mute or unmute callback.
    delegate.muteMicrophone();
    delegate.turnOffCamera();
    delegate.unmuteMicrophone();
    delegate.turnOnCamera();
    assertEquals(List.of(new CallState.MicrophoneState(true, true), new CallState.CameraState(false, true),
        new CallState.MicrophoneState(false, true), new CallState.CameraState(true, true)), states);
    assertEquals(List.of("onCreateOutgoingCall CONNECTING", "onMuteMicrophone CONNECTED", "onMuteCamera CONNECTED",
        "onUnmuteMicrophone CONNECTED", "onUnmuteCamera CONNECTED"), mHeard);

    delegate.removeCallStateListener(listener);
    delegate.endCall();
    assertNull(mCalling.getActiveCall());
    // The removed listener heard nothing more, so the count stays at 4.
    assertEquals(4, states.size());
    // Three events from connecting, four mute and unmute events, then the end event with state 5
    // as the eighth.
    assertEquals("notifyEndCall 5", events(8).get(7));
    assertEquals(VCCallState.ENDED.getId(), seen(call).mState);
  }
}
