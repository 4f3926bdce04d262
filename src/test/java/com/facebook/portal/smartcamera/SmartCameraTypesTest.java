/*
 * Checks the smart-camera value types by sending them through a Parcel and reading them back with
 * their typed accessors. Covered are the ModeSetting builders and per-mode read methods, the
 * deprecated common.type ModeSetting and Rotation, MetadataBundle topics, and SessionProperty
 * bundles. The read methods reject settings of another mode or missing data. Topic and
 * SessionProperty copy one key between bundles, chosen by value type.
 */
package com.facebook.portal.smartcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.portal.smartcamera.base.type.ModeSetting;
import com.facebook.portal.smartcamera.base.type.SessionPropertiesBundle;
import com.facebook.portal.smartcamera.common.type.Rotation;
import com.facebook.portal.smartcamera.control.SessionProperty;
import com.facebook.portal.smartcamera.metadata.MetadataBundle;
import com.facebook.portal.smartcamera.metadata.Topic;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartCameraTypesTest {

  /**
   * Writes the value, rewinds to position 0 so the creator reads from the start instead of the
   * end, and rebuilds it. The finally recycles the parcel even when the creator throws.
   */
  static <T extends Parcelable> T parcel(T value, Parcelable.Creator<T> creator) {
    Parcel parcel = Parcel.obtain();
    try {
      value.writeToParcel(parcel, 0);
      parcel.setDataPosition(0);
      return creator.createFromParcel(parcel);
    } finally {
      parcel.recycle();
    }
  }

  @Test
  public void fixedModeKeepsCropRegionsAndSurvivesParcelling() {
    RectF exposure = new RectF(0.1f, 0.2f, 0.3f, 0.4f);
    List<RectF> faces = new ArrayList<>(List.of(new RectF(0f, 0f, 0.5f, 0.5f)));
    ModeSetting fixed = ModeSetting.Fixed.newBuilder()
        .setCameraFrameCrop(0.5f, 0.25f, 2f)
        .setCameraFrameExposureRegion(exposure)
        .setCameraFaceMeteringRegions(faces)
        .build();
    // Changing the inputs after build has no effect on the copy below, so the builder captured
    // their values at set or build time rather than keeping the references.
    exposure.left = 0.9f;
    faces.clear();

    ModeSetting copy = parcel(fixed, ModeSetting.CREATOR);
    assertEquals(ModeSetting.Fixed.ID, copy.getId());
    // Parcelling keeps the floats exact, so a delta of 0 is used.
    assertEquals(0.5f, ModeSetting.Fixed.readRelativeCropCenterX(copy), 0f);
    assertEquals(0.25f, ModeSetting.Fixed.readRelativeCropCenterY(copy), 0f);
    assertEquals(2f, ModeSetting.Fixed.readRelativeCropScale(copy), 0f);
    assertEquals(new RectF(0.1f, 0.2f, 0.3f, 0.4f), ModeSetting.Fixed.readRelativeExposureRegion(copy));
    assertEquals(List.of(new RectF(0f, 0f, 0.5f, 0.5f)), ModeSetting.Fixed.readRelativeFaceMeteringRegions(copy));
  }

  @Test
  public void fixedModeRejectsMissingCropAndOtherModes() {
    // A Fixed setting needs its crop; building without one fails.
    assertThrows(IllegalStateException.class, () -> ModeSetting.Fixed.newBuilder().build());
    assertThrows(IllegalArgumentException.class,
        () -> ModeSetting.Fixed.readRelativeCropScale(ModeSetting.Meeting.create()));
    // Even a setting carrying the Fixed ID is rejected when it holds no Fixed data.
    assertThrows(IllegalArgumentException.class,
        () -> ModeSetting.Fixed.readRelativeCropScale(new ModeSetting(ModeSetting.Fixed.ID)));
    assertThrows(IllegalArgumentException.class,
        () -> ModeSetting.Desk.readTransitionSpeedPercentage(ModeSetting.DefaultAuto.create()));
  }

  @Test
  public void deskModeGivesNullForUnsetValues() {
    ModeSetting desk = parcel(ModeSetting.Desk.newBuilder()
        .setTrackingSensitivityPercentage(40f)
        .setTransitionSpeedPercentage(75f)
        .build(), ModeSetting.CREATOR);

    assertEquals(40f, ModeSetting.Desk.readTrackingSensitivityPercentage(desk), 0f);
    assertEquals(75f, ModeSetting.Desk.readTransitionSpeedPercentage(desk), 0f);
    // Desk values that were never set read as null, both after parcelling and on a bare create().
    assertNull(ModeSetting.Desk.readAdditionalStableFramingTightness(desk));
    assertNull(ModeSetting.Desk.readTrackingResponseDelayPercentage(ModeSetting.Desk.create()));
  }

  @Test
  public void supportedModeIdsListEveryMode() {
    // Exactly these five IDs: a new mode must be added here too.
    assertEquals(
        Set.of(ModeSetting.DefaultAuto.ID, ModeSetting.Fixed.ID, ModeSetting.Meeting.ID, ModeSetting.Desk.ID,
            ModeSetting.BasicSpotlight.ID),
        ModeSetting.supportedModeIds());
  }

  @Test
  @SuppressWarnings("deprecation")
  public void deprecatedModeSettingAndRotationParcel() {
    com.facebook.portal.smartcamera.common.type.ModeSetting spotlight = parcel(
        com.facebook.portal.smartcamera.common.type.ModeSetting.Spotlight.create(42),
        com.facebook.portal.smartcamera.common.type.ModeSetting.CREATOR);
    // The deprecated Spotlight mode keeps ID 2 and its person ID 42 through the parcel.
    assertEquals(2, spotlight.getId());
    assertEquals(42, com.facebook.portal.smartcamera.common.type.ModeSetting.Spotlight.readPersonId(spotlight));

    com.facebook.portal.smartcamera.common.type.ModeSetting fixed = parcel(
        com.facebook.portal.smartcamera.common.type.ModeSetting.Fixed.newBuilder()
            .setCameraFrameCrop(0.1f, 0.2f, 1.5f).build(),
        com.facebook.portal.smartcamera.common.type.ModeSetting.CREATOR);
    assertEquals(1.5f, com.facebook.portal.smartcamera.common.type.ModeSetting.Fixed.readRelativeCropScale(fixed), 0f);
    // The deprecated Fixed mode reads an unset exposure region as null.
    assertNull(com.facebook.portal.smartcamera.common.type.ModeSetting.Fixed.readRelativeExposureRegion(fixed));
    // Reading a Spotlight value from a Fixed setting is rejected.
    assertThrows(IllegalArgumentException.class,
        () -> com.facebook.portal.smartcamera.common.type.ModeSetting.Spotlight.readPersonId(fixed));

    // Every Rotation constant comes back equal after parcelling.
    for (Rotation rotation : Rotation.values()) {
      assertEquals(rotation, parcel(rotation, Rotation.CREATOR));
    }
  }

  @Test
  public void topicsWriteReadAndCopyByType() {
    MetadataBundle bundle = new MetadataBundle();
    Topic.Frame.Crop.write(bundle, new RectF(1f, 2f, 3f, 4f));
    Topic.Frame.FullFovAspectRatio.write(bundle, 1.75f);

    MetadataBundle received = parcel(bundle, MetadataBundle.CREATOR);
    assertEquals(new RectF(1f, 2f, 3f, 4f), Topic.Frame.Crop.read(received));
    assertEquals(1.75f, Topic.Frame.FullFovAspectRatio.read(received), 0f);

    MetadataBundle target = new MetadataBundle();
    // copy moves only the named key; the crop stays absent until it is copied separately.
    Topic.copy(Topic.Frame.FullFovAspectRatio.KEY, received, target);
    assertTrue(target.containsTopic(Topic.Frame.FullFovAspectRatio.KEY));
    assertFalse(target.containsTopic(Topic.Frame.Crop.KEY));
    Topic.copy(Topic.Frame.Crop.KEY, received, target);
    // The copy constructor carries the copied crop over as well.
    assertEquals(new RectF(1f, 2f, 3f, 4f), Topic.Frame.Crop.read(new MetadataBundle(target)));

    // Copying from a bundle that lacks the key fails.
    assertThrows(IllegalStateException.class,
        () -> Topic.copy(Topic.Frame.Crop.KEY, new MetadataBundle(), target));
    Topic<String> text = new Topic.World<String>("text", String.class) {};
    received.getData().putString("text", "x");
    // The data for "text" is present, but copy has no case for a String topic and refuses it.
    assertThrows(UnsupportedOperationException.class, () -> Topic.copy(text, received, target));
  }

  @Test
  public void sessionPropertiesCopyByTypeAndNoneIsSupported() {
    SessionProperty<int[]> ids = new SessionProperty<int[]>("ids", int[].class) {};
    SessionPropertiesBundle from = new SessionPropertiesBundle();
    from.getData().putIntArray("ids", new int[] {1, 2});
    SessionPropertiesBundle to = new SessionPropertiesBundle();

    // The int[] property is copied out of a parcelled bundle by its declared type.
    SessionProperty.copy(ids, parcel(from, SessionPropertiesBundle.CREATOR), to);
    SessionPropertiesBundle copy = new SessionPropertiesBundle(to);
    assertTrue(copy.containsSessionProperty("ids"));
    // The copy constructor gives the new bundle its own data Bundle.
    assertNotSame(to.getData(), copy.getData());
    assertEquals(2, copy.getData().getIntArray("ids")[1]);
    // Copying a property the source does not hold fails.
    assertThrows(IllegalStateException.class,
        () -> SessionProperty.copy(ids, new SessionPropertiesBundle(), to));

    assertTrue(SessionProperty.isSupportedBundle(new SessionPropertiesBundle()));
    // A bundle holding the "ids" property is not supported, and neither is that property name,
    // while an empty bundle is.
    assertFalse(SessionProperty.isSupportedBundle(from));
    assertFalse(SessionProperty.isSupportedProperty("ids"));
  }
}
