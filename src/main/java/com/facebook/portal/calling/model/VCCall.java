/*
 * Immutable snapshot of a call's identity, direction, state, participants and mute flags,
 * assembled through a mutable Builder and converted into the IPC PortalCall form by toPortalCall.
 * Builder.from copies an existing call field by field, so one value such as the state can be
 * changed and the call rebuilt. build hands the builder to the private constructor, which wraps
 * the participant list read-only. Callers must set self and participants before build and
 * toPortalCall, because both use them without null checks.
 */
package com.facebook.portal.calling.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.portal.calling.ipc.model.PortalCall;
import com.facebook.portal.calling.ipc.model.PortalCallParticipant;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

@TargetApi(Build.VERSION_CODES.P)
public final class VCCall {

  public static class Builder {
    String mId;
    String mStackType;
    VCCallDirection mDirection;
    /**
     * Default state, so a builder that never calls setState produces a call in NEW.
     */
    VCCallState mState = VCCallState.NEW;
    VCCallParticipant mSelf;
    List<VCCallParticipant> mParticipants;
    boolean mHasUserMutedMicrophone;
    boolean mHasUserMutedCamera;
    @Nullable
    Bundle mExtras;

    /**
     * Copies references, not contents: the participant list and the extras Bundle are shared with
     * the source call, so edits to that Bundle show in both calls.
     */
    public static Builder from(VCCall call) {
      Builder builder = new Builder();
      builder.mId = call.id;
      builder.mStackType = call.stackType;
      builder.mDirection = call.direction;
      builder.mState = call.state;
      builder.mSelf = call.self;
      builder.mParticipants = call.participants;
      builder.mHasUserMutedMicrophone = call.hasUserMutedMicrophone;
      builder.mHasUserMutedCamera = call.hasUserMutedCamera;
      builder.mExtras = call.extras;
      return builder;
    }

    public Builder setId(String id) {
      mId = id;
      return this;
    }

    public Builder setStackType(String stackType) {
      mStackType = stackType;
      return this;
    }

    public Builder setDirection(VCCallDirection direction) {
      mDirection = direction;
      return this;
    }

    public Builder setState(VCCallState state) {
      mState = state;
      return this;
    }

    public Builder setSelf(VCCallParticipant self) {
      mSelf = self;
      return this;
    }

    /**
     * The list is stored as given, and build wraps it without copying, so later changes the caller
     * makes to this list appear in the built call's participants.
     */
    public Builder setParticipants(List<VCCallParticipant> participants) {
      mParticipants = participants;
      return this;
    }

    public Builder setHasUserMutedMicrophone(boolean muted) {
      mHasUserMutedMicrophone = muted;
      return this;
    }

    public Builder setHasUserMutedCamera(boolean muted) {
      mHasUserMutedCamera = muted;
      return this;
    }

    public Builder setExtras(@Nullable Bundle extras) {
      mExtras = extras;
      return this;
    }

    /**
     * Throws NullPointerException if participants were never set, because the constructor passes
     * the list to Collections.unmodifiableList.
     */
    public VCCall build() {
      return new VCCall(this);
    }
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  @Nullable
  public final Bundle extras;

  public final String id;

  public final String stackType;

  public final VCCallDirection direction;

  public final VCCallState state;

  public final VCCallParticipant self;

  public final List<VCCallParticipant> participants;

  public final boolean hasUserMutedMicrophone;

  public final boolean hasUserMutedCamera;

  private VCCall(Builder builder) {
    this.id = builder.mId;
    this.stackType = builder.mStackType;
    this.direction = builder.mDirection;
    this.state = builder.mState;
    this.self = builder.mSelf;
    this.participants = Collections.unmodifiableList(builder.mParticipants);
    this.hasUserMutedMicrophone = builder.mHasUserMutedMicrophone;
    this.hasUserMutedCamera = builder.mHasUserMutedCamera;
    this.extras = builder.mExtras;
  }

  @NonNull
  public PortalCall toPortalCall() {
    // Maps self to the IPC participant type by carrying over userId, display name and icon; a call
    // built without self throws NullPointerException here.
    PortalCallParticipant portalCallSelfParticipant = new PortalCallParticipant.Builder()
      .setId(self.userId)
      .setDisplayName(self.displayName)
      .setProfileIcon(self.profileIcon)
      .build();
    // Each participant becomes a PortalCallParticipant in the same order, and an empty list yields
    // an empty list.
    List<PortalCallParticipant> portalCallParticipants = participants.stream()
      .map(participant ->
          new PortalCallParticipant.Builder()
            .setId(participant.userId)
            .setDisplayName(participant.displayName)
            .setProfileIcon(participant.profileIcon)
            .build())
      .collect(Collectors.toList());
    // Direction and state cross the IPC boundary as their int ids, so INCOMING becomes 1 and
    // CONNECTED becomes 4.
    return new PortalCall.Builder()
      .setId(id)
      .setStackType(stackType)
      .setDirection(direction.getId())
      .setState(state.getId())
      .setSelf(portalCallSelfParticipant)
      .setParticipants(portalCallParticipants)
      .setHasUserMutedMicrophone(hasUserMutedMicrophone)
      .setHasUserMutedCamera(hasUserMutedCamera)
      .setExtras(extras)
      .build();
  }

  /**
   * Debug text only; extras are left out of it.
   */
  @Override
  public String toString() {
    return "VCCall[id=" + this.id
      + ",stackType=" + this.stackType
      + ",direction=" + this.direction
      + ",state=" + this.state
      + ",self=" + this.self
      + ",participants=" + this.participants
      + ",hasUserMutedMicrophone=" + this.hasUserMutedMicrophone
      + ",hasUserMutedCamera=" + this.hasUserMutedCamera
      + "]";
  }
}
