/*
 * Describes a camera mode as an integer id plus a Bundle of mode-specific values, and carries both
 * across processes as a Parcelable. Each nested holder class pairs one id with a factory. Where
 * the mode has data, the holder also defines the Bundle keys and typed readers for it. The readers
 * call checkMode and then checkKeyExists, so reading from the wrong mode, or from a setting that
 * lacks a key, throws IllegalArgumentException instead of returning a Bundle default. Fixed mode
 * is assembled through its Builder, which copies caller rectangles and refuses to build until a
 * crop is set.
 */
package com.facebook.portal.smartcamera.common.type;

import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public final class ModeSetting implements Parcelable {

  /**
   * Mode id that checkMode compares against the nested classes' ID constants; the no-argument
   * constructor uses 0, the same value as DefaultAuto.ID.
   */
  private final int mId;
  /**
   * Mode-specific values keyed by the nested classes' key constants; getData returns this same
   * Bundle, so callers can change it after construction.
   */
  private final Bundle mData;

  public static final class DefaultAuto {
    private DefaultAuto() {}

    public static final int ID = 0;

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }
  }

  public static final class FullWide {
    private FullWide() {}

    public static final int ID = 1;

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }
  }

  public static final class Spotlight {
    private Spotlight() {}

    public static final int ID = 2;

    public static final String PERSON_ID_KEY = "person_id";

    /**
     * Stores personId under PERSON_ID_KEY for readPersonId; a Spotlight setting made through the
     * plain ModeSetting(ID) constructor lacks the key, and readPersonId then throws.
     */
    public static ModeSetting create(int personId) {
      final Bundle bundle = newBundle();
      bundle.putInt(PERSON_ID_KEY, personId);
      return new ModeSetting(ID, bundle);
    }

    public static int readPersonId(ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      // Without this check, getInt would return 0 for an absent entry, which cannot be told apart
      // from a real person id of 0.
      checkKeyExists(modeSetting, PERSON_ID_KEY);
      return modeSetting.getData().getInt(PERSON_ID_KEY);
    }
  }

  public static final class Storytime {
    private Storytime() {}

    public static final int ID = 3;

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }
  }

  public static final class Fixed {
    private Fixed() {}

    public static final int ID = 4;

    public static final String CAMERA_RELATIVE_CROP_CENTER_X_KEY =
        "camera.relative_crop_center_x";
    public static final String CAMERA_RELATIVE_CROP_CENTER_Y_KEY =
        "camera.relative_crop_center_y";
    public static final String CAMERA_RELATIVE_CROP_SCALE_KEY = "camera.relative_crop_scale";
    public static final String CAMERA_RELATIVE_EXPOSURE_REGION_KEY =
        "camera.relative_exposure_region";
    public static final String CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY =
        "camera.relative_face_metering_regions";

    public static Builder newBuilder() {
      return new Builder();
    }

    public static float readRelativeCropCenterX(ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_CROP_CENTER_X_KEY);
      return modeSetting.getData().getFloat(CAMERA_RELATIVE_CROP_CENTER_X_KEY);
    }

    public static float readRelativeCropCenterY(ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_CROP_CENTER_Y_KEY);
      return modeSetting.getData().getFloat(CAMERA_RELATIVE_CROP_CENTER_Y_KEY);
    }

    public static float readRelativeCropScale(ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_CROP_SCALE_KEY);
      return modeSetting.getData().getFloat(CAMERA_RELATIVE_CROP_SCALE_KEY);
    }

    @Nullable
    public static RectF readRelativeExposureRegion(ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      // Returns null rather than throwing for a setting built without an exposure region, because
      // build always stores this key, with a null value in that case.
      checkKeyExists(modeSetting, CAMERA_RELATIVE_EXPOSURE_REGION_KEY);
      return modeSetting.getData().getParcelable(CAMERA_RELATIVE_EXPOSURE_REGION_KEY);
    }

    @Nullable
    public static List<RectF> readRelativeFaceMeteringRegions(ModeSetting modeSetting) {
      checkMode(modeSetting, ID);
      checkKeyExists(modeSetting, CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY);
      // As with the exposure region, build always writes this key, so an unset list reads back as
      // null.
      return modeSetting.getData().getParcelableArrayList(CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY);
    }

    /**
     * Collects Fixed-mode values before they go into a Bundle; each setter replaces any earlier
     * value and returns this for chaining, and build succeeds with any mix of setters as long as
     * the crop was given.
     */
    public static final class Builder {

      private float mRelativeCameraCropCenterX;
      private float mRelativeCameraCropCenterY;
      private float mRelativeCameraCropScale;
      @Nullable private RectF mRelativeCameraExposureRegion;
      @Nullable private List<RectF> mRelativeCameraFaceMeteringRegions;

      /**
       * NaN marks a crop value as not set; build rejects the builder while any of the three is
       * NaN, so setCameraFrameCrop(0.5f, 0.5f, Float.NaN) also fails at build.
       */
      private Builder() {
        mRelativeCameraCropCenterX = Float.NaN;
        mRelativeCameraCropCenterY = Float.NaN;
        mRelativeCameraCropScale = Float.NaN;
      }

      public Builder setCameraFrameCrop(
          final float relativeCameraCropCenterX,
          final float relativeCameraCropCenterY,
          final float relativeCameraCropScale) {
        mRelativeCameraCropCenterX = relativeCameraCropCenterX;
        mRelativeCameraCropCenterY = relativeCameraCropCenterY;
        mRelativeCameraCropScale = relativeCameraCropScale;
        return this;
      }

      public Builder setCameraFrameExposureRegion(@Nullable final RectF relativeCameraExposureRegion) {
        // Copies the rectangle so later changes to the caller's RectF do not reach the built
        // setting; passing null clears a region set earlier.
        mRelativeCameraExposureRegion = relativeCameraExposureRegion == null
            ? null
            : new RectF(relativeCameraExposureRegion);
        return this;
      }

      public Builder setCameraFaceMeteringRegions(@Nullable List<RectF> relativeCameraFaceMeteringRegions) {
        // Copies each rectangle into a new list for the same reason as the exposure region; null
        // clears the list.
        mRelativeCameraFaceMeteringRegions = ModeSetting.deepCopy(relativeCameraFaceMeteringRegions);
        return this;
      }

      /**
       * Throws IllegalStateException when the crop is missing; the exposure region and face
       * metering list are optional and are stored even when null.
       */
      public ModeSetting build() {
        checkState(
            !Float.isNaN(mRelativeCameraCropCenterX) &&
                !Float.isNaN(mRelativeCameraCropCenterY) &&
                !Float.isNaN(mRelativeCameraCropScale), "Camera crop must be supplied");
        final Bundle bundle = newBundle();
        bundle.putFloat(CAMERA_RELATIVE_CROP_CENTER_X_KEY, mRelativeCameraCropCenterX);
        bundle.putFloat(CAMERA_RELATIVE_CROP_CENTER_Y_KEY, mRelativeCameraCropCenterY);
        bundle.putFloat(CAMERA_RELATIVE_CROP_SCALE_KEY, mRelativeCameraCropScale);
        bundle.putParcelable(CAMERA_RELATIVE_EXPOSURE_REGION_KEY, mRelativeCameraExposureRegion);
        // deepCopy already yields an ArrayList, so toArrayList passes the builder's own list
        // through; two settings built from one builder therefore share the same list instance.
        bundle.putParcelableArrayList(CAMERA_RELATIVE_FACE_METERING_REGIONS_KEY,
            ModeSetting.toArrayList(mRelativeCameraFaceMeteringRegions));
        return new ModeSetting(ID, bundle);
      }
    }
  }

  public static final class Meeting {
    private Meeting() {}

    public static final int ID = 7;

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }
  }

  public static final class Desk {
    private Desk() {}

    public static final int ID = 8;

    public static ModeSetting create() {
      return new ModeSetting(ID);
    }
  }

  private static void checkState(final boolean expression, @Nullable final Object errorMessage) {
    if (!expression) {
      // String.valueOf turns a null message into the text "null" instead of failing.
      throw new IllegalStateException(String.valueOf(errorMessage));
    }
  }

  private static void checkMode(final ModeSetting modeSetting, int modeId) {
    if (modeSetting.getId() != modeId) {
      // The message includes modeSetting through its toString, which this class does not override,
      // so it shows the default object text rather than the id.
      throw new IllegalArgumentException("Incompatible mode: " + modeSetting);
    }
  }

  private static void checkKeyExists(final ModeSetting modeSetting, final String key) {
    if (!modeSetting.getData().containsKey(key)) {
      throw new IllegalArgumentException("Missing key: " + key);
    }
  }

  @Nullable
  private static List<RectF> deepCopy(@Nullable List<RectF> list) {
    List<RectF> copy = null;
    if (list != null) {
      copy = new ArrayList<>(list.size());
      for (final RectF rectF : list) {
        copy.add(new RectF(rectF));
      }
    }
    return copy;
  }

  @Nullable
  private static <T> ArrayList<T> toArrayList(@Nullable List<T> list) {
    // Returns the same instance when the list is already an ArrayList, since
    // putParcelableArrayList accepts only that type; any other List is copied into one.
    return list == null ? null : list instanceof ArrayList ? (ArrayList<T>)list : new ArrayList<>(list);
  }

  public ModeSetting() {
    this(0, newBundle());
  }

  /**
   * Stores data as given, without copying it.
   */
  public ModeSetting(int id, Bundle data) {
    mId = id;
    mData = data;
  }

  public ModeSetting(int id) {
    this(id, newBundle());
  }

  /**
   * Reads the id and then the bundle, in the same order that writeToParcel writes them; changing
   * the order on either side would misread the parcel.
   */
  protected ModeSetting(Parcel in) {
    this(
        in.readInt(),
        in.readBundle(ModeSetting.class.getClassLoader())
    );
  }

  public int getId() {
    return mId;
  }

  public Bundle getData() {
    return mData;
  }

  protected static Bundle newBundle() {
    // Giving the Bundle this class's loader lets it resolve Parcelable values such as RectF when
    // it is unparcelled.
    return new Bundle(ModeSetting.class.getClassLoader());
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(mId);
    dest.writeBundle(mData);
  }

  @Override
  public int describeContents() {
    // 0 declares that the parcelled contents hold no file descriptors.
    return 0;
  }

  /**
   * Required by the Parcelable contract; createFromParcel delegates to the Parcel constructor.
   */
  public static final Creator<ModeSetting> CREATOR = new Creator<ModeSetting>() {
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
