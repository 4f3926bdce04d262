package com.facebook.portal.call.notification;

import android.graphics.Bitmap;
import android.graphics.drawable.Icon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.microg.safeparcel.AutoSafeParcelable;

/**
 * It represents a user participating in a call.
 * Use {@link CallParticipant.Builder} to create an instance of this class.
 * Each instance of {@link CallParticipant} is immutable.
 * To create a new instance using an existing instance,
 * use {@link CallParticipant#builderFrom} factory method.
 */
public class CallParticipant extends AutoSafeParcelable {
  /**
   * Field numbers identify each value in the parcel. Renumbering breaks reading parcels written
   * with the old numbers.
   */
  @Field(1)
  private String id;

  @Field(2)
  private String name;

  @Field(3)
  private Icon profileIcon;

  public static final Creator<CallParticipant> CREATOR = new AutoCreator<>(CallParticipant.class);

  /**
   * Used only by AutoCreator when unparcelling.
   */
  private CallParticipant() {}

  private CallParticipant(Builder builder) {
    id = builder.id;
    name = builder.name;
    profileIcon = builder.profileIcon;
  }

  String getId() {
    return id;
  }

  String getName() {
    return name;
  }

  /**
   * Null when no image was set or it was cleared. The manager then uses a default profile icon.
   */
  @Nullable
  Icon getProfileIcon() {
    return profileIcon;
  }

  /**
   *
   * @return Builder instance
   */
  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  /**
   *
   * @param callParticipant Another CallParticipant instance
   * @return Builder instance with its state initialized with the state of {@param callParticipant} above.
   */
  @NonNull
  public static Builder builderFrom(@NonNull CallParticipant callParticipant) {
    return new Builder(callParticipant);
  }

  /**
   * Used to construct a {@link CallParticipant} instance
   */
  public static class Builder {
    private String id;

    private String name;

    @Nullable
    private Icon profileIcon;

    private Builder() {}

    /**
     * Throws NullPointerException on null.
     */
    private Builder(@NonNull CallParticipant callParticipant) {
      checkNotNull(callParticipant);
      this.id = callParticipant.id;
      this.name = callParticipant.name;
      this.profileIcon = callParticipant.profileIcon;
    }

    /**
     * Unique identifier of the participant.
     * @param id
     * @return This builder instance
     */
    @NonNull
    public Builder setId(String id) {
      // Nothing here enforces uniqueness or non-null.
      this.id = id;

      return this;
    }

    /**
     * User name
     * @param username
     * @return This builder instance
     */
    @NonNull
    public Builder setName(String username) {
      // Used for titles. In a group call with no title or creator, names are sorted naturally, so
      // a null name there throws NullPointerException.
      this.name = username;

      return this;
    }

    /**
     * Sets the profile image from a bitmap; null clears it.
     * @param avatar
     * @return This Builder instance
     */
    @NonNull
    public Builder setProfileImage(@Nullable Bitmap avatar) {
      // Null clears any earlier image, including one set as an Icon.
      if (avatar == null) {
        this.profileIcon = null;

        return this;
      }

      // The bitmap is re-encoded as PNG bytes at full size, so large bitmaps produce large data
      // icons in the parcel.
      this.profileIcon = ImageHelper.convertBitmapToIconWithoutSizeReduction(avatar);

      return this;
    }

    /**
     * Sets the profile image icon.
     * @param avatar
     * @return This Builder instance
     */
    @NonNull
    public Builder setProfileImage(Icon avatar) {
      // Stored as given. Bitmap-type icons are re-encoded as PNG data when the notification is
      // built on API 28 and above.
      this.profileIcon = avatar;

      return this;
    }

    /**
     * Builds {@link CallParticipant} with the original parameters set and remain immutable after the call
     * @return New {@link CallParticipant} instance with arguments passed through this builder
     */
    @NonNull
    public CallParticipant build() {
      return new CallParticipant(this);
    }

    /**
     *
     * @param check Reference instance to be validated
     * @param <T> Generic argument
     * @return The reference instance {@param check}
     * @throws NullPointerException if {@param check} is NULL.
     */
    @NonNull
    private static <T> T checkNotNull(@Nullable T check) {
      if (check == null) {
        throw new NullPointerException();
      }
      return check;
    }
  }

  @NonNull
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("CallParticipant{");
    sb.append("id='").append(this.id).append('\'');
    sb.append(", name='").append(this.name).append('\'');
    sb.append(", profileIcon=").append(this.profileIcon);
    sb.append('}');
    return sb.toString();
  }
}
