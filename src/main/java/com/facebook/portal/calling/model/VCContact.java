/*
 * Immutable contact used as a call target, holding a required user id and display name plus an
 * optional profile icon.
 */
package com.facebook.portal.calling.model;

import android.graphics.drawable.Icon;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VCContact {

  @NonNull
  public final String userId;

  @NonNull
  public final String displayName;

  @Nullable
  public final Icon profileIcon;

  /**
   * Shorthand for a contact with no profile icon.
   */
  public VCContact(@NonNull String userId, @NonNull String displayName) {
    this(userId, displayName, null /* profileIcon */);
  }

  /**
   * Fails fast with NullPointerException when userId or displayName is null; the icon is stored as
   * given.
   */
  public VCContact(@NonNull String userId, @NonNull String displayName, @Nullable Icon profileIcon) {
    this.userId = checkNotNull(userId);
    this.displayName = checkNotNull(displayName);
    this.profileIcon = profileIcon;
  }

  @Override
  @NonNull
  public String toString() {
    return "VCContact[userId=" + userId
      + ",displayName=" + displayName
      + ",profileIcon=" + profileIcon
      + "]";
  }

  @NonNull
  private static <T> T checkNotNull(@Nullable T ref) {
    if (ref == null) {
      throw new NullPointerException();
    }
    return ref;
  }
}
