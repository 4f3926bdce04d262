/*
 * Parcelable snapshot of a call, sent across process boundaries by the microG safe-parcel
 * machinery. Callers fill a Builder through chained setters and call build, which copies each
 * builder field into a new instance. The receiving side rebuilds the object through CREATOR, which
 * fills the numbered fields. Participants and the self entry are PortalCallParticipant parcelables
 * nested inside it.
 */
package com.facebook.portal.calling.ipc.model;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.microg.safeparcel.AutoSafeParcelable;
import org.microg.safeparcel.SafeParcelable;

/**
 * The numbers in the Field annotations identify each value in the parcel, so renumbering a field
 * breaks exchange with peers that still use the old numbers.
 */
public final class PortalCall extends AutoSafeParcelable {
  @SafeParcelable.Field(1)
  public String mId;
  @SafeParcelable.Field(2)
  public String mStackType;
  @SafeParcelable.Field(3)
  @PortalCallDirection
  public int mDirection;
  @SafeParcelable.Field(4)
  @PortalCallState
  public int mState;
  @SafeParcelable.Field(5)
  public PortalCallParticipant mSelf;
  @SafeParcelable.Field(6)
  public ArrayList<PortalCallParticipant> mParticipants = new ArrayList<>(0);
  @SafeParcelable.Field(7)
  public boolean mmHasUserMutedMicrophone;
  @SafeParcelable.Field(8)
  public boolean mHasUserMutedCamera;
  @SafeParcelable.Field(9)
  public Bundle mExtras;

  /**
   * Gives AutoCreator an empty instance, whose numbered fields it then fills from the parcel.
   */
  private PortalCall() {}

  private PortalCall(Builder b) {
    mId = b.mId;
    mStackType = b.mStackType;
    mState = b.mState;
    mDirection = b.mDirection;
    mSelf = b.mSelf;
    // Takes the builder's list by reference, so two builds from one builder share a single
    // participant list.
    mParticipants = b.mParticipants;
    mmHasUserMutedMicrophone = b.mHasUserMutedMicrophone;
    mHasUserMutedCamera = b.mHasUserMutedCamera;
    mExtras = b.mExtras;
  }

  public static final Creator<PortalCall> CREATOR = new AutoCreator<>(PortalCall.class);

  public static class Builder {
    String mId;
    String mStackType;
    @PortalCallDirection
    int mDirection;
    @PortalCallState
    int mState;
    PortalCallParticipant mSelf;
    ArrayList<PortalCallParticipant> mParticipants = new ArrayList<>(0);
    boolean mHasUserMutedMicrophone;
    boolean mHasUserMutedCamera;
    Bundle mExtras;

    public Builder setId(String id) {
      mId = id;
      return this;
    }

    public Builder setStackType(String stackType) {
      mStackType = stackType;
      return this;
    }

    public Builder setDirection(@PortalCallDirection int direction) {
      mDirection = direction;
      return this;
    }

    public Builder setState(@PortalCallState int state) {
      mState = state;
      return this;
    }

    public Builder setSelf(PortalCallParticipant self) {
      mSelf = self;
      return this;
    }

    public Builder setParticipants(List<PortalCallParticipant> value) {
      // Copies the caller's list, so later edits to that list do not reach the call, and a null
      // argument throws NullPointerException.
      mParticipants = new ArrayList<>(value);
      return this;
    }

    public Builder setHasUserMutedMicrophone(boolean value) {
      mHasUserMutedMicrophone = value;
      return this;
    }

    public Builder setHasUserMutedCamera(boolean value) {
      mHasUserMutedCamera = value;
      return this;
    }

    /**
     * The Bundle is kept by reference, not copied.
     */
    public Builder setExtras(Bundle extras) {
      mExtras = extras;
      return this;
    }

    public PortalCall build() {
      return new com.facebook.portal.calling.ipc.model.PortalCall(this);
    }
  }
}
