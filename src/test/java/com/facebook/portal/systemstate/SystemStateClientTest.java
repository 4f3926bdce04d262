/*
 * Checks SystemStateClient against the system state that StandInDevice.install() sets up: the
 * queries read the device's camera and microphone flags, a registered listener records each change
 * until it is unregistered, and destroy() makes later calls fail. setUp installs a fresh device
 * and a fresh client before each test, so no flag or listener carries over from an earlier test.
 */
package com.facebook.portal.systemstate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.portal.Await;
import com.facebook.portal.client.PortalTaskException;
import com.facebook.portal.stubs.StandInDevice;
import com.facebook.portal.stubs.StandInSystemState;
import com.facebook.portal.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SystemStateClientTest {
  private StandInSystemState mDevice;
  private SystemStateClient mClient;
  /**
   * Records each callback as "camera <flag>" or "microphone <flag>", so one list comparison checks
   * both the order and the values.
   */
  private final List<String> mHeard = new ArrayList<>();
  private final SystemStateClient.SystemStateListener mListener = new SystemStateClient.SystemStateListener() {
    @Override public void onCameraStateChanged(boolean enabled) {
      mHeard.add("camera " + enabled);
    }
    @Override public void onMicrophoneStateChanged(boolean enabled) {
      mHeard.add("microphone " + enabled);
    }
  };

  @Before
  public void setUp() {
    mDevice = StandInDevice.install().systemState;
    mClient = new SystemStateClient(RuntimeEnvironment.getApplication());
  }

  @Test
  public void queriesReturnTheDeviceFlags() throws Exception {
    assertTrue(Await.done(mClient.isCameraEnabled()).getResult());
    assertTrue(Await.done(mClient.isMicrophoneEnabled()).getResult());
    mDevice.setCameraEnabled(false);
    mDevice.setMicrophoneEnabled(false);
    assertFalse(Await.done(mClient.isCameraEnabled()).getResult());
    assertFalse(Await.done(mClient.isMicrophoneEnabled()).getResult());
  }

  @Test
  public void registeredListenerHearsChangesUntilUnregistered() throws Exception {
    // Unregistering a listener that was never registered is expected to succeed rather than fail.
    assertTrue(Await.done(mClient.unregisterListener(mListener)).isSuccessful());
    Await.done(mClient.registerListener(mListener));
    mDevice.setCameraEnabled(false);
    mDevice.setMicrophoneEnabled(false);
    // Each flag change reaches the listener by the time the setter returns, with no awaiting, and
    // in the order the flags were set.
    assertEquals(List.of("camera false", "microphone false"), mHeard);

    Await.done(mClient.unregisterListener(mListener));
    // Unregistering must also drop the callback on the device side; otherwise the camera change
    // below would add a third entry to mHeard.
    assertTrue(mDevice.callbacks.isEmpty());
    mDevice.setCameraEnabled(true);
    assertEquals(2, mHeard.size());
  }

  @Test
  public void destroyFailsLaterCalls() {
    mClient.destroy();
    Task<Boolean> later = mClient.isCameraEnabled();
    // The task still completes, as a failure rather than staying pending, so Await.done returns;
    // the cast relies on that failure being a PortalTaskException.
    Await.done(later);
    assertEquals(PortalTaskException.CLIENT_DESTROYED, ((PortalTaskException) later.getException()).getErrorCode());
  }
}
