/*
 * Parcelable request naming the stack type, the contacts to call and the caller's own id. Callers
 * fill a Builder through chained setters and call build, and the receiving side rebuilds the
 * object through CREATOR.
 */
package com.facebook.portal.calling.ipc.model;

import org.microg.safeparcel.AutoSafeParcelable;
import org.microg.safeparcel.SafeParcelable;

public class PortalCallStartParameters extends AutoSafeParcelable {
  @SafeParcelable.Field(1)
  public String mStackType;
  @SafeParcelable.Field(2)
  public String[] mContactIds;
  @SafeParcelable.Field(3)
  public String mSelfId = "";

  private PortalCallStartParameters() {}

  private PortalCallStartParameters(Builder builder) {
    mStackType = builder.mStackType;
    // The contact id array is shared with the builder rather than copied, so changing it after
    // build changes the built object.
    mContactIds = builder.mContactIds;
    mSelfId = builder.mSelfId;
  }

  public static final Creator<PortalCallStartParameters> CREATOR =
      new AutoCreator<>(PortalCallStartParameters.class);

  public static class Builder {
    String mStackType;
    String[] mContactIds;
    String mSelfId = "";

    public PortalCallStartParameters.Builder setStackType(String stackType) {
      mStackType = stackType;
      return this;
    }

    public PortalCallStartParameters.Builder setContactIds(String[] contactIds) {
      mContactIds = contactIds;
      return this;
    }

    public PortalCallStartParameters.Builder setSelfId(String selfId) {
      mSelfId = selfId;
      return this;
    }

    public PortalCallStartParameters build() {
      return new com.facebook.portal.calling.ipc.model.PortalCallStartParameters((this));
    }
  }
}
