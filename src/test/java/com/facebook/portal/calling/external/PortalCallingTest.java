package com.facebook.portal.calling.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.telecom.CallAudioState;
import android.telecom.Connection;

import com.facebook.portal.Await;
import com.facebook.portal.R;
import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.calling.model.VCCallDirection;
import com.facebook.portal.calling.model.VCCallState;
import com.facebook.portal.calling.model.VCCallStartParameters;
import com.facebook.portal.calling.telephony.VoipConnectionService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PortalCallingTest extends CallingTestBase {

  private List<Notification> notifications() {
    // Notifications as recorded by Robolectric for the app.
    return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
  }

  @Test
  public void initRejectsAnEmptyNameOrAnUnknownIcon() {
    ComponentName service = new ComponentName(mApp, VoipConnectionService.class);
    // init refuses an empty app name or an icon of 0 with IllegalArgumentException.
    assertThrows(IllegalArgumentException.class,
        () -> mCalling.init(mApp, "", R.drawable.portal_person_frame_on_filled, service, mListener, false));
    assertThrows(IllegalArgumentException.class, () -> mCalling.init(mApp, "Calls", 0, service, mListener, false));
    // After failed inits PortalCalling stays uninitialised, so getActiveCall throws
    // NullPointerException.
    assertThrows(NullPointerException.class, () -> mCalling.getActiveCall());
  }

  @Test
  public void registerServiceHoldsAndUnregisterDropsTheCallback() {
    init(false);
    assertEquals(mStack, mService.callbacks.values().iterator().next().stackType);
    mCalling.unregisterService();
    // Unregistering completes asynchronously, so the test waits for the service to drop the
    // callback.
    Await.until(() -> mService.callbacks.isEmpty());
  }

  @Test
  public void outgoingCallConnectsThroughTelecom() {
    init(false);
    VCCall call = mCalling.createCall(parameters(VCCallDirection.OUTGOING, "Ann"));
    // createCall returns the call as NEW; nothing changes until Telecom answers the request.
    assertEquals(VCCallState.NEW, call.state);
    Connection connection = mTelecom.allowOutgoingCall(mTelecom.getLastOutgoingCall());
    assertEquals(Connection.STATE_DIALING, connection.getState());
    // Once Telecom allows the call, the connection is DIALING and the listener sees CONNECTING.
    assertEquals(List.of("onCreateOutgoingCall CONNECTING"), mHeard);

    mCalling.setCallConnectionActive(call.id);
    assertEquals(Connection.STATE_ACTIVE, connection.getState());
    assertEquals(VCCallState.CONNECTED, mCalling.getActiveCall().state);
    // Starting logs state 1, then connecting updates to 3 and activating to 4.
    assertEquals(List.of("notifyStartCall 1", "notifyCallStateUpdated 3", "notifyCallStateUpdated 4"), events(3));
    assertEquals("ann", mService.calls.get(call.id).mParticipants.get(0).mId);
    // A second outgoing call is refused with null while one is active.
    assertNull(mCalling.createCall(parameters(VCCallDirection.OUTGOING, "Bob")));
  }

  @Test
  public void outgoingCallRefusedByTelecomFails() {
    init(false);
    VCCall call = mCalling.createCall(parameters(VCCallDirection.OUTGOING, "Ann"));
    // When Telecom denies the request, the listener hears the failure with the call already ENDED.
    mTelecom.denyOutgoingCall(mTelecom.getLastOutgoingCall());

    assertEquals(List.of("onCreateOutgoingCallFailed ENDED"), mHeard);
    assertNull(mCalling.getActiveCall());
    // Only start and end reach the service; the end carries state 5, ENDED.
    assertEquals(List.of("notifyStartCall 1", "notifyEndCall 5"), events(2));
    assertEquals(VCCallState.ENDED.getId(), mService.calls.get(call.id).mState);
  }

  @Test
  public void incomingCallRingsWithANotificationAndIsAnswered() {
    init(false);
    Connection connection = ringingCall("Ann");
    VCCall incoming = mCalling.getIncomingCall();
    assertEquals(VCCallState.RINGING, incoming.state);
    assertEquals(List.of("onCreateIncomingCall RINGING"), mHeard);

    Notification notification = notifications().get(0);
    assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Incoming video call on Calls for Me", notification.extras.getString(Notification.EXTRA_TEXT));
    assertEquals("Accept", notification.actions[0].title);
    assertEquals("Decline", notification.actions[1].title);
    // Ann has no profile image, so the notification uses the default profile icon.
    assertEquals(R.drawable.incoming_call_notification_default_profile_icon, notification.getLargeIcon().getResId());

    mCalling.answerCall(incoming.id);
    assertEquals(Connection.STATE_ACTIVE, connection.getState());
    assertEquals(VCCallState.CONNECTED, mCalling.getActiveCall().state);
    assertNull(mCalling.getIncomingCall());
    // Answering removes the incoming notification.
    assertTrue(notifications().isEmpty());
    // An answered incoming call logs start 1, an update to 2 and an accept with state 4.
    assertEquals(List.of("notifyStartCall 1", "notifyCallStateUpdated 2", "notifyAcceptCall 4"), events(3));
  }

  @Test
  public void incomingCallIsRejectedAndNeedsASelf() {
    init(false);
    Connection connection = ringingCall("Ann", "Bob");
    // Group titles list the participants' names.
    assertEquals("Ann, Bob", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    mCalling.rejectCall(mCalling.getIncomingCall().id);

    // Rejecting disconnects the Telecom connection; the third event is the reject with state 5.
    assertEquals(Connection.STATE_DISCONNECTED, connection.getState());
    assertNull(mCalling.getIncomingCall());
    assertEquals("notifyRejectCall 5", events(3).get(2));
    // a call without a self participant cannot be built
    assertThrows(NullPointerException.class,
        () -> VCCallStartParameters.newBuilder().setDirection(VCCallDirection.INCOMING).build());
  }

  @Test
  public void notificationActionsReachTheListener() throws Exception {
    init(false);
    ringingCall("Ann");
    // Firing the accept action's PendingIntent; the broadcast is delivered only when the main
    // looper is drained.
    notifications().get(0).actions[0].actionIntent.send();
    shadowOf(Looper.getMainLooper()).idle();
    // The listener heard onAnswer but the call is still incoming, so it is rejected directly to
    // make room for the next ringing call; that adds no listener entry.
    mCalling.rejectCall(mCalling.getIncomingCall().id);
    ringingCall("Bob");
    // Action 1 is decline and reaches the listener as onReject.
    notifications().get(0).actions[1].actionIntent.send();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("onCreateIncomingCall RINGING", "onAnswer RINGING", "onCreateIncomingCall RINGING", "onReject RINGING"),
        mHeard);
  }

  @Test
  public void callsEndLocallyFromTelecomAndFromTheDevice() throws Exception {
    init(false);
    // Ending locally: three events from connecting plus the end make four.
    mCalling.endCall(activeCall().id);
    assertNull(mCalling.getActiveCall());
    assertEquals("notifyEndCall 5", events(4).get(3));

    mHeard.clear();
    // Telecom disconnecting a call still CONNECTING reaches the listener as onDisconnect with that
    // state.
    placeCall().onDisconnect();
    assertEquals(List.of("onCreateOutgoingCall CONNECTING", "onDisconnect CONNECTING"), mHeard);
    // That second call adds start, one update and the end: seven events in all.
    assertEquals("notifyEndCall 5", events(7).get(6));

    VCCall third = activeCall();
    // The third way: the device asks the app to end the call, which reaches the listener as
    // onDisconnect.
    mService.send(mStack, callback -> callback.onRequestEndCall(ipcCall(third.id)));
    Await.until(() -> mHeard.contains("onDisconnect CONNECTED"));
    assertNull(mCalling.getActiveCall());
    // Three more events from connecting and the end bring the log to eleven.
    assertEquals("notifyEndCall 5", events(11).get(10));
  }
}
