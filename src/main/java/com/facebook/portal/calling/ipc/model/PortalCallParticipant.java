/*
 * Parcelable description of one call participant, built through the chained Builder and rebuilt on
 * the receiving side by CREATOR. Only the id is expected in every case, since the display name and
 * profile icon are marked nullable.
 */
package com.facebook.portal.calling.ipc.model;

import android.graphics.drawable.Icon;

import androidx.annotation.Nullable;

import org.microg.safeparcel.AutoSafeParcelable;
import org.microg.safeparcel.SafeParcelable;

public final class PortalCallParticipant extends AutoSafeParcelable {
  @SafeParcelable.Field(1)
  public String mId;
  @SafeParcelable.Field(2)
  @Nullable
  public String mDisplayName;
  @SafeParcelable.Field(3)
  @Nullable
  public Icon mProfileIcon;

  /**
   * Gives AutoCreator an empty instance to fill from the parcel.
   */
  private PortalCallParticipant() {}

  private PortalCallParticipant(Builder b) {
    mId = b.mId;
    mDisplayName = b.mDisplayName;
    mProfileIcon = b.mProfileIcon;
  }

  @Override
  public String toString() {
    // Shows only the id, which is null if the builder never set one.
    return mId;
  }

  public static final Creator<PortalCallParticipant> CREATOR =
      new AutoCreator<>(PortalCallParticipant.class);

  public static class Builder {
    String mId;
    String mDisplayName;
    Icon mProfileIcon;

    public Builder setId(String id) {
      mId = id;
      return this;
    }

    public Builder setDisplayName(String displayName) {
      mDisplayName = displayName;
      return this;
    }

    public Builder setProfileIcon(Icon profileIcon) {
      mProfileIcon = profileIcon;
      return this;
    }

    public PortalCallParticipant build() {
      return new com.facebook.portal.calling.ipc.model.PortalCallParticipant(this);
    }
  }
}
