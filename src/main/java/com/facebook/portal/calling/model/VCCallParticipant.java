/*
 * Immutable participant record built through a Builder; only userId is required, and build rejects
 * a builder that lacks one.
 */
package com.facebook.portal.calling.model;

import android.graphics.drawable.Icon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class VCCallParticipant {

  public static class Builder {
    @Nullable
    String mUserId;
    @Nullable
    String mDisplayName;
    @Nullable
    Icon mProfileIcon;

    /**
     * Copies all three values, so a changed copy can be built from an existing participant.
     */
    @NonNull
    public static Builder from(@NonNull VCCallParticipant participant) {
      Builder builder = new Builder();
      builder.mUserId = participant.userId;
      builder.mDisplayName = participant.displayName;
      builder.mProfileIcon = participant.profileIcon;
      return builder;
    }

    /**
     * Setting this is the only way to pass the null check in the private constructor; build fails
     * without it.
     */
    @NonNull
    public Builder setUserId(@NonNull String id) {
      mUserId = id;
      return this;
    }

    @NonNull
    public Builder setDisplayName(@Nullable String name) {
      mDisplayName = name;
      return this;
    }

    @NonNull
    public Builder setProfileIcon(@Nullable Icon icon) {
      mProfileIcon = icon;
      return this;
    }


    @NonNull
    public VCCallParticipant build() {
      return new VCCallParticipant(this);
    }
  }

  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  public final String userId;

  @Nullable
  public final String displayName;

  @Nullable
  public final Icon profileIcon;

  /**
   * Throws NullPointerException with a message when no user id was set, while display name and
   * icon may stay null.
   */
  private VCCallParticipant(@NonNull Builder builder) {
    if (builder.mUserId == null) {
      throw new NullPointerException("userId cannot be null!");
    }
    this.userId = builder.mUserId;
    this.displayName = builder.mDisplayName;
    this.profileIcon = builder.mProfileIcon;
  }

  @NonNull
  @Override
  public String toString() {
    return "VCCallParticipant[userId=" + userId
      + ",displayName=" + displayName
      + ",profileIcon=" + profileIcon
      + "]";
  }
}
