/*
 * Drives PortalVCClient against the StandInCallingService that StandInDevice.install provides. It
 * checks that every notify method carries a parcelled PortalCall to the service, that every
 * IPortalVCServiceCallback message reaches the registered listeners on the main thread, and how
 * dispatches travel both ways. Dynamic-proxy recorders write each listener call into mHeard, and
 * Await drives the main looper while the client's worker threads work.
 */
package com.facebook.portal.calling.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.facebook.portal.Await;
import com.facebook.portal.calling.ipc.IPortalVCServiceCallback;
import com.facebook.portal.calling.ipc.model.PortalCall;
import com.facebook.portal.calling.ipc.model.PortalCallDirection;
import com.facebook.portal.calling.ipc.model.PortalCallParticipant;
import com.facebook.portal.calling.ipc.model.PortalCallStartParameters;
import com.facebook.portal.calling.ipc.model.PortalCallState;
import com.facebook.portal.stubs.StandInCallingService;
import com.facebook.portal.stubs.StandInDevice;
import com.facebook.portal.tasks.Task;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortalVCClientTest {
  private static final String STACK = "stack_a";
  private StandInCallingService mService;
  private PortalVCClient mClient;
  /** Each listener method called, with the thread it ran on. */
  private final List<String> mHeard = new ArrayList<>();

  @Before
  public void setUp() {
    // install() gives a fresh device for each test; the client is bound to STACK, so it only
    // handles service messages sent for that stack.
    mService = StandInDevice.install().callingService;
    mClient = new PortalVCClient(RuntimeEnvironment.getApplication(), STACK);
  }

  @SuppressWarnings("unchecked")
  private <T> T recorder(Class<T> type) {
    // Implements any listener interface by recording the method name and, when it runs off the
    // main looper, a " off main thread" suffix, so a wrong thread makes list comparisons fail. It
    // returns null for every method.
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      boolean main = Looper.myLooper() == Looper.getMainLooper();
      mHeard.add(method.getName() + (main ? "" : " off main thread"));
      return null;
    });
  }

  /**
   * A call with most fields set: an outgoing CONNECTED call on STACK, a self with no icon, one
   * participant whose icon is resource id 42 in "com.example", a muted microphone and one extra.
   * Each field can then be checked after parcelling.
   */
  public static PortalCall call() {
    Bundle extras = new Bundle();
    extras.putString("topic", "standup");
    return new PortalCall.Builder()
        .setId("call-1")
        .setStackType(STACK)
        .setDirection(PortalCallDirection.OUTGOING)
        .setState(PortalCallState.CONNECTED)
        .setSelf(new PortalCallParticipant.Builder().setId("me").setDisplayName("Me").build())
        .setParticipants(List.of(new PortalCallParticipant.Builder().setId("ann").setDisplayName("Ann")
            .setProfileIcon(Icon.createWithResource("com.example", 42)).build()))
        .setHasUserMutedMicrophone(true)
        .setExtras(extras)
        .build();
  }

  @Test
  public void eachNotificationReachesTheServiceParcelled() {
    List<Function<PortalCall, Task<Void>>> notifications = List.of(
        mClient::notifyCallStateUpdate, mClient::notifyStartCall, mClient::notifyEndCall,
        mClient::notifyAcceptCall, mClient::notifyRejectCall, mClient::notifyMuteMicrophone,
        mClient::notifyUnmuteMicrophone, mClient::notifyMuteCamera, mClient::notifyUnmuteCamera,
        mClient::notifyRaiseHand, mClient::notifyLowerHand);
    PortalCall sent = call();
    for (Function<PortalCall, Task<Void>> notification : notifications) {
      // Each notification must complete successfully before the next one is sent, so the service
      // records the events in order.
      assertTrue(Await.done(notification.apply(sent)).isSuccessful());
    }

    // The service logs "method id state". The trailing 4 is the state of the call sent, CONNECTED,
    // and notifyCallStateUpdate arrives as notifyCallStateUpdated.
    assertEquals(List.of("notifyCallStateUpdated call-1 4", "notifyStartCall call-1 4", "notifyEndCall call-1 4",
        "notifyAcceptCall call-1 4", "notifyRejectCall call-1 4", "notifyMuteMicrophone call-1 4",
        "notifyUnmuteMicrophone call-1 4", "notifyMuteCamera call-1 4", "notifyUnmuteCamera call-1 4",
        "notifyRaiseHand call-1 4", "notifyLowerHand call-1 4"), mService.events);
    PortalCall seen = mService.calls.get("call-1");
    // The service holds a different object from the one sent, so the call went through a parcel
    // and did not share a reference.
    assertNotSame(sent, seen);
    assertEquals(STACK, seen.mStackType);
    assertEquals(PortalCallDirection.OUTGOING, seen.mDirection);
    assertEquals("Me", seen.mSelf.mDisplayName);
    assertEquals("ann", seen.mParticipants.get(0).mId);
    assertEquals(42, seen.mParticipants.get(0).mProfileIcon.getResId());
    // The self participant had no icon, and it stays null after the round trip.
    assertNull(seen.mSelf.mProfileIcon);
    assertTrue(seen.mmHasUserMutedMicrophone);
    // The camera flag was never set, so it arrives with its default of false.
    assertFalse(seen.mHasUserMutedCamera);
    assertEquals("standup", seen.mExtras.getString("topic"));
  }

  @Test
  public void everyServiceMessageReachesTheListenerOnTheMainThread() throws Exception {
    Await.done(mClient.registerListener(recorder(PortalVCClientListener.class), recorder(DispatchListener.class)));
    // The registered callback records the client's stack type.
    assertEquals(STACK, mService.callbacks.values().iterator().next().stackType);

    List<String> expected = new ArrayList<>();
    PortalCall call = call();
    // Sends every message the callback interface declares. Arguments are chosen by parameter type:
    // PortalCall gets the test call, boolean gets true, String gets "x", and any other type gets
    // an empty Bundle.
    for (Method method : IPortalVCServiceCallback.class.getDeclaredMethods()) {
      if (method.getName().equals("asBinder")) {
        continue;
      }
      Object[] args = new Object[method.getParameterCount()];
      for (int i = 0; i < args.length; i++) {
        Class<?> type = method.getParameterTypes()[i];
        args[i] = type == PortalCall.class ? call : type == boolean.class ? true : type == String.class ? "x" : new Bundle();
      }
      // send delivers to callbacks registered for STACK; a reflection failure becomes a test
      // failure.
      mService.send(STACK, callback -> {
        try {
          method.invoke(callback, args);
        } catch (ReflectiveOperationException e) {
          throw new AssertionError(e);
        }
      });
      // expected is filled in the same loop that sends, so the order of getDeclaredMethods does
      // not matter.
      expected.add(method.getName());
    }
    // the service also told the new listener the device's microphone and camera state
    Await.until(() -> mHeard.size() == expected.size() + 2);
    assertEquals(List.of("onMicrophoneStateChanged", "onCameraStateChanged"), mHeard.subList(0, 2));
    // Each callback arrives under the same method name on a listener, with no "off main thread"
    // suffix.
    assertEquals(expected, mHeard.subList(2, mHeard.size()));

    Await.done(mClient.unregisterListener());
    // Unregistering removes the client's callback from the service.
    assertTrue(mService.callbacks.isEmpty());
  }

  @Test
  public void dispatchesReachTheServiceAndTheDispatchListener() throws Exception {
    Bundle args = new Bundle();
    args.putInt("n", 3);
    Await.done(mClient.dispatch(call(), "ping", args));
    // dispatchWithStackType can target another stack and accepts null arguments.
    Await.done(mClient.dispatchWithStackType("stack_b", "pong", null));
    assertEquals(List.of("dispatch call-1 ping", "dispatchWithStackType stack_b pong"), mService.events);
    assertEquals(3, mService.dispatched.get("ping").getInt("n"));

    // The first client has no dispatch listener, so the onDispatch sent next is dropped.
    Await.done(mClient.registerListener(recorder(PortalVCClientListener.class), null));
    mService.send(STACK, callback -> callback.onDispatch(call(), "dropped", args));
    // A second client on the same stack, this time with a dispatch listener; both recorders write
    // into the shared mHeard.
    PortalVCClient second = new PortalVCClient(RuntimeEnvironment.getApplication(), STACK);
    Await.done(second.registerListener(recorder(PortalVCClientListener.class), recorder(DispatchListener.class)));
    mService.send(STACK, callback -> callback.onDispatchWithStackType(STACK, "heard", args));
    // A dispatch for stack_b reaches neither client, since both are bound to STACK.
    mService.send("stack_b", callback -> callback.onDispatch(call(), "other stack", args));
    Await.until(() -> mHeard.contains("onDispatchWithStackType"));
    // Only the second client's onDispatchWithStackType was heard. This shows both the dropped
    // dispatch and the other-stack dispatch produced nothing.
    assertEquals(1, mHeard.stream().filter(name -> name.startsWith("onDispatch")).count());
  }

  @Test
  public void startParametersSurviveParcelling() {
    PortalCallStartParameters parameters = new PortalCallStartParameters.Builder()
        .setStackType(STACK).setContactIds(new String[] {"ann", "bob"}).setSelfId("me").build();
    Parcel parcel = Parcel.obtain();
    parameters.writeToParcel(parcel, 0);
    // Rewind so createFromParcel reads from the start of what writeToParcel wrote.
    parcel.setDataPosition(0);
    PortalCallStartParameters read = PortalCallStartParameters.CREATOR.createFromParcel(parcel);
    parcel.recycle();

    assertEquals(STACK, read.mStackType);
    assertEquals("bob", read.mContactIds[1]);
    assertEquals("me", read.mSelfId);
  }
}
