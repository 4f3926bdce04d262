/*
 * Checks that Portal.getSdkVersion reports UNKNOWN_SDK on a device that declares only the camera
 * feature, and reports StandInDevice.SDK_VERSION once StandInDevice.install() has set the device
 * up.
 */
package com.facebook.portal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.FeatureInfo;

import com.facebook.portal.stubs.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
  @Test
  public void sdkVersionIsTheDeviceFeatureVersion() {
    Context context = RuntimeEnvironment.getApplication();
    FeatureInfo camera = new FeatureInfo();
    camera.name = "android.hardware.camera";
    // A system feature alone, here the camera, still gives UNKNOWN_SDK, as the next assertion
    // shows.
    shadowOf(context.getPackageManager()).addSystemAvailableFeature(camera);
    assertEquals(Portal.UNKNOWN_SDK, Portal.getSdkVersion(context));

    StandInDevice.install();
    assertEquals(StandInDevice.SDK_VERSION, Portal.getSdkVersion(context));
  }
}
