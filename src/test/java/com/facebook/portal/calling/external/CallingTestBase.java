/*
 * Base class for calling-app tests. It installs a StandInDevice, grants the calling permissions,
 * switches Robolectric's Telecom shadow to manual call requests and resets the PortalCalling
 * singleton. Helpers then initialise the app and move calls through Telecom: placed, connected or
 * ringing. The service's event log and mHeard hold what the device and the app's listener saw, and
 * events strips generated call ids so tests can compare logs exactly.
 */
package com.facebook.portal.calling.external;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.telecom.Connection;
import android.telecom.TelecomManager;

import com.facebook.portal.Await;
import com.facebook.portal.R;
import com.facebook.portal.calling.ipc.model.PortalCall;
import com.facebook.portal.calling.model.VCCall;
import com.facebook.portal.calling.model.VCCallDirection;
import com.facebook.portal.calling.model.VCCallParticipant;
import com.facebook.portal.calling.model.VCCallStartParameters;
import com.facebook.portal.calling.model.VCContact;
import com.facebook.portal.calling.telephony.VoipConnectionService;
import com.facebook.portal.stubs.StandInCallingService;
import com.facebook.portal.stubs.StandInDevice;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelecomManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * A calling app on the stand-in device: PortalCalling as the app starts it, Telecom driven through
 * Robolectric's ShadowTelecomManager, whose part (allowing calls, showing the incoming call UI,
 * answering, disconnecting) the tests play.
 */
public abstract class CallingTestBase {
  protected final Application mApp = RuntimeEnvironment.getApplication();
  /**
   * The process-wide singleton, which setUpDevice resets so each test starts uninitialised.
   */
  protected final PortalCalling mCalling = PortalCalling.getInstance();
  /**
   * The stack type this app registers under: "tel:" followed by the package name. Tests use it to
   * address service messages to this app.
   */
  protected final String mStack = "tel:" + RuntimeEnvironment.getApplication().getPackageName();
  protected StandInDevice mDevice;
  protected StandInCallingService mService;
  protected ShadowTelecomManager mTelecom;
  /** What the app's PortalVCCallListener heard: method name and the call's state or the value. */
  protected final List<String> mHeard = new ArrayList<>();
  /**
   * Records each listener call as the method name followed by the call's state when the first
   * argument is a VCCall, or else the argument itself, e.g. "onCallAudioRouteChanged " plus the
   * route.
   */
  protected final PortalVCCallListener mListener = (PortalVCCallListener) Proxy.newProxyInstance(
      PortalVCCallListener.class.getClassLoader(), new Class<?>[] {PortalVCCallListener.class},
      (proxy, method, args) -> {
        mHeard.add(method.getName() + " " + (args[0] instanceof VCCall ? ((VCCall) args[0]).state : args[0]));
        return null;
      });

  @Before
  public void setUpDevice() {
    mDevice = StandInDevice.install();
    mService = mDevice.callingService;
    shadowOf(mApp).grantPermissions(Manifest.permission.MANAGE_OWN_CALLS, Manifest.permission.READ_PHONE_STATE);
    mTelecom = shadowOf((TelecomManager) mApp.getSystemService(Context.TELECOM_SERVICE));
    // In MANUAL mode Telecom does not decide by itself; each test allows or denies the last
    // requested call.
    mTelecom.setCallRequestMode(ShadowTelecomManager.CallRequestMode.MANUAL);
    // a new app process: PortalCalling is not initialised yet
    ReflectionHelpers.setField(mCalling, "mPortalVCClientManager", null);
    ReflectionHelpers.setField(mCalling, "mPortalVCControlWrapper", null);
  }

  /** Initialises PortalCalling as an app does and registers with the device. */
  protected void init(boolean usesUiComponent) {
    mCalling.init(mApp, "Calls", R.drawable.portal_person_frame_on_filled,
        new ComponentName(mApp, VoipConnectionService.class), mListener, usesUiComponent);
    mCalling.registerService();
    // the device tells the app that its microphone and camera are enabled
    Await.until(() -> !mCalling.isMicrophoneMuted() && !mCalling.isCameraMuted());
  }

  protected static VCCallStartParameters parameters(VCCallDirection direction, String... contacts) {
    List<VCContact> list = new ArrayList<>();
    for (String contact : contacts) {
      // Each contact's id is its lower-cased name, so "Ann" becomes id "ann".
      list.add(new VCContact(contact.toLowerCase(), contact));
    }
    return VCCallStartParameters.newBuilder()
        .setSelf(VCCallParticipant.newBuilder().setUserId("me").setDisplayName("Me").build())
        .setContacts(list)
        .setDirection(direction)
        .build();
  }

  /** Places an outgoing call that Telecom allows (CONNECTING) and returns its connection. */
  protected Connection placeCall() {
    mCalling.createCall(parameters(VCCallDirection.OUTGOING, "Ann"));
    // Allowing the request hands back the Connection, whose call the app's listener sees as
    // CONNECTING.
    return mTelecom.allowOutgoingCall(mTelecom.getLastOutgoingCall());
  }

  /** An outgoing call that is connected. */
  protected VCCall activeCall() {
    placeCall();
    // Marking the connection active is what moves the call to CONNECTED, adding the service's
    // third event.
    mCalling.setCallConnectionActive(mCalling.getActiveCall().id);
    return mCalling.getActiveCall();
  }

  /** An incoming call that Telecom allowed and shows: RINGING. */
  protected Connection ringingCall(String... contacts) {
    mCalling.createCall(parameters(VCCallDirection.INCOMING, contacts));
    Connection connection = mTelecom.allowIncomingCall(mTelecom.getLastIncomingCall());
    // Showing the incoming call UI is the step that makes the call RINGING and posts its
    // notification.
    connection.onShowIncomingCallUi();
    return connection;
  }

  /** The calling service's events once there are the given count, call ids left out. */
  protected List<String> events(int count) {
    // Waits for at least count events, since the service records them from the client's worker
    // threads.
    Await.until(() -> mService.events.size() >= count);
    List<String> events = new ArrayList<>();
    // Removes each space plus 36-character id, so "notifyStartCall <id> 1" becomes
    // "notifyStartCall 1"; short ids such as "dev-1" stay.
    mService.events.forEach(event -> events.add(event.replaceAll(" [0-9a-f-]{36}", "")));
    return events;
  }

  protected PortalCall ipcCall(String id) {
    // A minimal IPC call with just an id and this app's stack, enough for device requests that
    // address a call.
    return new PortalCall.Builder().setId(id).setStackType(mStack).build();
  }
}
