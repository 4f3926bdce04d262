/*
 * Checks that launchSmartCameraEditor starts the device's editor activity when StandInDevice is
 * installed in its default mode, and starts nothing after install(false).
 */
package com.facebook.portal.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.facebook.portal.stubs.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartCameraEditorTest {
  private final Application mApplication = RuntimeEnvironment.getApplication();

  @Test
  public void launchStartsTheDeviceEditor() {
    StandInDevice.install();
    SmartCameraEditor.launchSmartCameraEditor(mApplication);

    Intent started = shadowOf(mApplication).getNextStartedActivity();
    assertEquals(StandInDevice.SMART_CAMERA_EDITOR, started.getComponent());
    assertEquals(StandInDevice.ACTION_LAUNCH_SMART_CAMERA_EDITOR, started.getAction());
    // The flags are exactly NEW_TASK and NO_USER_ACTION, with no others set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION, started.getFlags());
  }

  @Test
  public void launchIsBlockedOnAProductionDevice() {
    StandInDevice.install(false);
    SmartCameraEditor.launchSmartCameraEditor(mApplication);
    // On this device the launch is refused quietly: no activity is started and no exception is
    // thrown.
    assertNull(shadowOf(mApplication).getNextStartedActivity());
  }
}
