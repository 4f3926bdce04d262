/*
 * Carries a camera mode as a string id plus a Bundle of settings, and passes it between processes
 * as a Parcelable. Nested holder classes give each mode its id and, for Fixed and Desk, the Bundle
 * keys, a builder that writes them and static readers that check the id and key before reading.
 * Fixed requires its crop values and throws for any missing key. Desk writes only the values that
 * were set, and its readers return null for absent ones. Parceling writes the id and then the
 * bundle, and the Parcel constructor reads them back in that order.
 */
package com.facebook.portal.smartcamera.base.type;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A mode identified by an id, with its settings stored in a data bundle. Schematically,
 * ModeSetting looks like
 * <p>
 * <pre>
 *  {
 *    "id": "ModeSetting_Fixed",
 *    "data": {
 *      "camera.relative_crop_center_x": 0.5,
 *      "camera.relative_crop_center_y": 0.5,
 *      "camera.relative_crop_scale": 0.5,
 *      "camera.relative_exposure_region": { ... },
 *      "camera.relative_face_metering_regions": [ { ... }, { ... }, ...],
 *    }
 *  }
 * </pre>
 */
public class ModeSetting implements Parcelable {
  /**
   * Compared by exact string equality in checkMode; it decides which nested holder's keys and
   * readers apply to this setting.
   */
  private final String mId;
  /**
   * Settings keyed by a holder's key constants; getData hands out this same instance, so a change
   * made through it is seen by every later reader of this object.
   */
  private final Bundle mData;

  public String getId() {
    return mId;
  }

  public Bundle getData() {
    return mData;
  }

  /**
   * Stores both arguments as given, with no copy or check; a null id later makes checkMode throw
   * NullPointerException.
   */
  public ModeSetting(String id, Bundle data) {
    mId = id;
    mData = data;
  }

  /**
   * Starts with an empty bundle that uses this class's loader; the create() methods of Desk,
   * Meeting, DefaultAuto and BasicSpotlight build their settings this way.
   */
  public ModeSetting(String id) {
    this(id, newBundle());
  }

  /**
   * Reads in the order writeToParcel wrote: the id string first, then the bundle.
   */
  protected ModeSetting(final Parcel in) {
    this(in.readString(), in.readBundle(ModeSetting.class.getClassLoader()));
  }

  /**
   * Returns the ids of the supported modes.
   */
  public static Set<String> supportedModeIds() {
    // Returns the shared unmodifiable set itself, so any attempt to add or remove throws
    // UnsupportedOperationException.
    return SUPPORTED_MODE_IDS;
  }

  /**
   * Fixed mode: a frame crop given as a relative center and scale, plus an optional exposure
   * region and optional face metering regions.
   */
  public static final class Fixed {
    public static final String ID = "ModeSetting_Fixed";

    public static final String CAMERA_RELATIVE_CROP_CENTER_X_KEY = "camera.relative_crop_center_x";
    public static final String CAMERA_RELATIVE_CROP_CENTER_Y_KEY = "camera.relative_crop_center_y";
    public static final String CAMERA_RELATIVE_CROP_SCALE_KEY = "camera.relative_crop_scale";
    public static final String CAMERA_RELATIVE_EXPOSURE_REGION_KEY =
        "camera.relative_exposure_region";
    public static final String CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY =
        "camera.relative_face_metering_regions";

    public static Builder newBuilder() {
      return new Builder();
    }

    /**
     * Each Fixed reader first rejects a setting of another mode, then a missing key, both with
     * IllegalArgumentException. The key check matters because Bundle.getFloat returns 0 for an
     * absent key, which would otherwise pass silently as a crop value.
     */
    public static float readRelativeCropCenterX(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_CROP_CENTER_X_KEY);
      return modeSetting.getData().getFloat(CAMERA_RELATIVE_CROP_CENTER_X_KEY);
    }

    public static float readRelativeCropCenterY(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_CROP_CENTER_Y_KEY);
      return modeSetting.getData().getFloat(CAMERA_RELATIVE_CROP_CENTER_Y_KEY);
    }

    public static float readRelativeCropScale(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_CROP_SCALE_KEY);
      return modeSetting.getData().getFloat(CAMERA_RELATIVE_CROP_SCALE_KEY);
    }

    /**
     * build() always stores this key, even when no region was set, so for a builder-made setting
     * the key check passes and null comes back.
     */
    @Nullable
    public static RectF readRelativeExposureRegion(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_EXPOSURE_REGION_KEY);
      return modeSetting.getData().getParcelable(CAMERA_RELATIVE_EXPOSURE_REGION_KEY);
    }

    /**
     * Like the exposure region, the key is always present after build(), but the value may be
     * null; the list comes back as stored in the bundle.
     */
    @Nullable
    public static List<RectF> readRelativeFaceMeteringRegions(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY);
      return modeSetting.getData().getParcelableArrayList(CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY);
    }

    private Fixed() {}

    /**
     * Holds values until build(); each setter returns this for chaining and replaces any value set
     * before.
     */
    public static final class Builder {
      private float mRelativeCameraCropCenterX;
      private float mRelativeCameraCropCenterY;
      private float mRelativeCameraCropScale;
      @Nullable private RectF mRelativeCameraExposureRegion;
      @Nullable private List<RectF> mRelativeCameraFaceMeteringRegions;

      private Builder() {
        // NaN marks the crop as unset; build() requires it to be supplied.
        mRelativeCameraCropCenterX = Float.NaN;
        mRelativeCameraCropCenterY = Float.NaN;
        mRelativeCameraCropScale = Float.NaN;
      }

      /**
       * The three crop values are set together, so a crop is either whole or unset; passing NaN
       * for any of them makes build() fail as if no crop had been given.
       */
      public Builder setCameraFrameCrop(
          final float relativeCameraCropCenterX,
          final float relativeCameraCropCenterY,
          final float relativeCameraCropScale) {
        mRelativeCameraCropCenterX = relativeCameraCropCenterX;
        mRelativeCameraCropCenterY = relativeCameraCropCenterY;
        mRelativeCameraCropScale = relativeCameraCropScale;
        return this;
      }

      /**
       * Copies the rectangle, so later changes to the caller's RectF reach neither the builder nor
       * the built setting.
       */
      public Builder setCameraFrameExposureRegion(@Nullable final RectF relativeCameraExposureRegion) {
        mRelativeCameraExposureRegion =
            relativeCameraExposureRegion == null ? null : new RectF(relativeCameraExposureRegion);
        return this;
      }

      /**
       * deepCopy puts a copy of every rectangle into a new ArrayList; null stays null and an empty
       * list stays empty.
       */
      public Builder setCameraFaceMeteringRegions(
          @Nullable final List<RectF> relativeCameraFaceMeteringRegions) {
        mRelativeCameraFaceMeteringRegions = deepCopy(relativeCameraFaceMeteringRegions);
        return this;
      }

      /**
       * Throws IllegalStateException unless all three crop values are non-NaN. For example,
       * newBuilder().build() fails, while setCameraFrameCrop(0.5f, 0.5f, 0.5f).build() succeeds
       * and stores null for both region keys.
       */
      public ModeSetting build() {
        checkState(
            !Float.isNaN(mRelativeCameraCropCenterX)
                && !Float.isNaN(mRelativeCameraCropCenterY)
                && !Float.isNaN(mRelativeCameraCropScale),
            "Camera crop must be supplied");
        final Bundle bundle = newBundle();
        bundle.putFloat(CAMERA_RELATIVE_CROP_CENTER_X_KEY, mRelativeCameraCropCenterX);
        bundle.putFloat(CAMERA_RELATIVE_CROP_CENTER_Y_KEY, mRelativeCameraCropCenterY);
        bundle.putFloat(CAMERA_RELATIVE_CROP_SCALE_KEY, mRelativeCameraCropScale);
        // Stored even when null, so all five keys exist in every Fixed setting the builder makes.
        bundle.putParcelable(CAMERA_RELATIVE_EXPOSURE_REGION_KEY, mRelativeCameraExposureRegion);
        bundle.putParcelableArrayList(
            CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY, toArrayList(mRelativeCameraFaceMeteringRegions));
        return new ModeSetting(ID, bundle);
      }
    }
  }

  /**
   * Desk mode: four optional tuning values stored as floats, each of which may be absent.
   */
  public static final class Desk {
    private static final String TAG = "ModeSetting.Desk";
    // Id
    public static final String ID = "ModeSetting_Desk";
    // Data Items
    public static final String ADDITIONAL_STABLE_FRAMING_TIGHTNESS =
        "additional_stable_framing_tightness";
    public static final String TRACKING_RESPONSE_DELAY_PERCENTAGE =
        "tracking_response_delay_percentage";
    public static final String TRACKING_SENSITIVITY_PERCENTAGE = "tracking_sensitivity_percentage";
    public static final String TRANSITION_SPEED_PERCENTAGE = "transition_speed_percentage";

    /**
     * Gives a Desk setting with an empty bundle, on which every Desk reader logs and returns null.
     */
    public static ModeSetting create() {
      return new ModeSetting(ID);
    }

    private Desk() {}

    /**
     * checkMode sits outside the try, so a setting of another mode still throws; only a missing
     * key is turned into a logged null result.
     */
    @Nullable
    public static Float readAdditionalStableFramingTightness(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      try {
        checkKeyExists(modeSetting, ADDITIONAL_STABLE_FRAMING_TIGHTNESS);
      } catch (IllegalArgumentException e) {
        Log.i(TAG, "Client did not provide additionalStableFramingTightness, using mc default values in director");
        return null;
      }
      return modeSetting.getData().getFloat(ADDITIONAL_STABLE_FRAMING_TIGHTNESS);
    }

    /**
     * Same pattern as the tightness reader: a wrong mode throws, and a missing key logs and
     * returns null.
     */
    @Nullable
    public static Float readTrackingResponseDelayPercentage(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      try {
        checkKeyExists(modeSetting, TRACKING_RESPONSE_DELAY_PERCENTAGE);
      } catch (IllegalArgumentException e) {
        Log.i(TAG, "Client did not provide trackingResponseDelayPercentage, using mc default values in director");
        return null;
      }
      return modeSetting.getData().getFloat(TRACKING_RESPONSE_DELAY_PERCENTAGE);
    }

    @Nullable
    public static Float readTrackingSensitivityPercentage(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      try {
        checkKeyExists(modeSetting, TRACKING_SENSITIVITY_PERCENTAGE);
      } catch (IllegalArgumentException e) {
        Log.i(TAG, "Client did not provide trackingSensitivityPercentage, using mc default values in director");
        return null;
      }
      return modeSetting.getData().getFloat(TRACKING_SENSITIVITY_PERCENTAGE);
    }

    @Nullable
    public static Float readTransitionSpeedPercentage(final ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      try {
        checkKeyExists(modeSetting, TRANSITION_SPEED_PERCENTAGE);
      } catch (IllegalArgumentException e) {
        Log.i(TAG, "Client did not provide transitionSpeedPercentage, using mc default values in director");
        return null;
      }
      return modeSetting.getData().getFloat(TRANSITION_SPEED_PERCENTAGE);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    /**
     * build() writes only the fields that are non-null, so an unset value becomes an absent key
     * and reads back as null rather than as 0.
     */
    public static final class Builder {
      // Provide boxed types to indicate nullable
      @Nullable private Float mAdditionalStableFramingTightness;
      @Nullable private Float mTrackingResponseDelayPercentage;
      @Nullable private Float mTrackingSensitivityPercentage;
      @Nullable private Float mTransitionSpeedPercentage;

      private Builder() {}

      public Builder setAdditionalStableFramingTightness(
          @Nullable final Float additionalStableFramingTightness) {
        mAdditionalStableFramingTightness = additionalStableFramingTightness;
        return this;
      }

      public Builder setTrackingResponseDelayPercentage(
          @Nullable final Float trackingResponseDelayPercentage) {
        mTrackingResponseDelayPercentage = trackingResponseDelayPercentage;
        return this;
      }

      public Builder setTrackingSensitivityPercentage(
          @Nullable final Float trackingSensitivityPercentage) {
        mTrackingSensitivityPercentage = trackingSensitivityPercentage;
        return this;
      }

      public Builder setTransitionSpeedPercentage(
          @Nullable final Float transitionSpeedPercentage) {
        mTransitionSpeedPercentage = transitionSpeedPercentage;
        return this;
      }

      /**
       * For example, setting only the transition speed to 50f gives a bundle holding just that
       * key. readTransitionSpeedPercentage then returns 50, and the other three readers log and
       * return null.
       */
      public ModeSetting build() {
        final Bundle bundle = newBundle();
        if (mAdditionalStableFramingTightness != null) {
          bundle.putFloat(ADDITIONAL_STABLE_FRAMING_TIGHTNESS, mAdditionalStableFramingTightness);
        }
        if (mTrackingResponseDelayPercentage != null) {
          bundle.putFloat(TRACKING_RESPONSE_DELAY_PERCENTAGE, mTrackingResponseDelayPercentage);
        }
        if (mTrackingSensitivityPercentage != null) {
          bundle.putFloat(TRACKING_SENSITIVITY_PERCENTAGE, mTrackingSensitivityPercentage);
        }
        if (mTransitionSpeedPercentage != null) {
          bundle.putFloat(TRANSITION_SPEED_PERCENTAGE, mTransitionSpeedPercentage);
        }
        return new ModeSetting(ID, bundle);
      }
    }
  }

  /**
   * Meeting mode carries only its id; create() gives it an empty bundle, and no readers are
   * defined for it.
   */
  public static final class Meeting {
    public static final String ID = "ModeSetting_Meeting";

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }

    private Meeting() {}
  }

  /**
   * Reads the ID constants of all five holders, including two declared below it; they are
   * compile-time string constants, so their place in the file does not affect how this set is
   * built.
   */
  private static final Set<String> SUPPORTED_MODE_IDS =
      Collections.unmodifiableSet(
          new HashSet<>(
              Arrays.asList(
                  DefaultAuto.ID,
                  Fixed.ID,
                  Meeting.ID,
                  Desk.ID,
                  BasicSpotlight.ID)));

  /**
   * DefaultAuto mode carries only its id and an empty bundle.
   */
  public static final class DefaultAuto {
    public static final String ID = "ModeSetting_DefaultAuto";

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }

    private DefaultAuto() {}
  }

  /**
   * BasicSpotlight mode carries only its id and an empty bundle.
   */
  public static final class BasicSpotlight {
    public static final String ID = "ModeSetting_BasicSpotlight";

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }

    private BasicSpotlight() {}
  }

  /**
   * Gives the bundle this class's loader, which Bundle uses when it must unparcel stored
   * Parcelable values such as the RectF regions.
   */
  private static Bundle newBundle() {
    return new Bundle(ModeSetting.class.getClassLoader());
  }

  /**
   * A false expression raises IllegalStateException whose message is the text of errorMessage, or
   * "null" when the message is null.
   */
  private static void checkState(boolean expression, @Nullable Object errorMessage) {
    if (!expression) {
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }

  /**
   * The message uses the setting's toString, which this class does not override, so it shows
   * Object's default text.
   */
  private static void checkMode(final ModeSetting modeSetting, final String id) {
    if (!modeSetting.getId().equals(id)) {
      throw new IllegalArgumentException("Incompatible mode: " + modeSetting);
    }
  }

  /**
   * containsKey is also true for keys stored with a null value, so this checks that a key is
   * present, not that its value is non-null.
   */
  private static void checkKeyExists(final ModeSetting modeSetting, final String key) {
    if (!modeSetting.getData().containsKey(key)) {
      throw new IllegalArgumentException("Missing key: " + key);
    }
  }

  @Nullable
  private static List<RectF> deepCopy(@Nullable final List<RectF> list) {
    if (list == null) {
      return null;
    }
    final List<RectF> copied = new ArrayList<>(list.size());
    for (final RectF rectF : list) {
      copied.add(new RectF(rectF));
    }
    return copied;
  }

  // Bundle.putParcelableArrayList() takes an ArrayList; this converts a List, reusing it when it
  // already is one.
  @Nullable
  private static <T> ArrayList<T> toArrayList(@Nullable List<T> list) {
    if (list == null) {
      return null;
    }
    return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
  }

  @Override
  public int describeContents() {
    // No file descriptors are written, so there are no special content flags.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Must stay in the same order as the Parcel constructor reads: the string first, then the
    // bundle.
    dest.writeString(mId);
    dest.writeBundle(mData);
  }

  /**
   * The Android Parcelable pattern needs this to rebuild instances; it hands off to the protected
   * Parcel constructor.
   */
  public static final Creator<ModeSetting> CREATOR =
      new Creator<ModeSetting>() {
        @Override
        public ModeSetting createFromParcel(Parcel in) {
          return new ModeSetting(in);
        }

        @Override
        public ModeSetting[] newArray(int size) {
          return new ModeSetting[size];
        }
      };
}
