package com.facebook.portal.calling.model;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Specifies preference in launching or responding {@link VCCall}.
 */
@TargetApi(Build.VERSION_CODES.P)
public class VCCallStartParameters {
  /**
   * A builder object for {@link VCCallStartParameters}.
   */
  public static class Builder {

    @Nullable
    private VCCallParticipant mSelf;
    /**
     * Starts empty, so build() succeeds without setContacts and yields an empty contacts list.
     */
    @Nullable
    private ArrayList<VCContact> mContacts = new ArrayList<VCContact>(0);
    @Nullable
    private VCCallDirection mDirection;
    @Nullable
    private Bundle mExtras;

    private Builder() {}

    /**
     * Goes through the setters, so contacts is copied into a fresh ArrayList even though the
     * source holds an unmodifiable view.
     */
    private Builder(@NonNull VCCallStartParameters params) {

      checkNotNull(params);
      setSelf(params.self);
      setContacts(params.contacts);
      setDirection(params.direction);
      setExtras(params.extras);
    }

    /**
     * Specifies the local self user in the call.
     *
     * <p>It is required to build a complete {@link VCCallStartParameters} object.
     *
     * <p>In a 1:1 call, it should be the call initiator.
     * In a group call, it should be the local user.
     */
    @NonNull
    public Builder setSelf(@NonNull VCCallParticipant self) {
      // No null check here. A missing or null self makes build() throw.
      mSelf = self;
      return this;
    }

    /**
     * Specifies the callees in the call.
     *
     * <p>It is required to build a complete {@link VCCallStartParameters} object.
     *
     * <p>In a 1:1 call, it should contain one user which is the callee.
     * In a group call, it should contain multiple invited participants.
     */
    @NonNull
    public Builder setContacts(@NonNull List<VCContact> contacts) {
      // Defensive copy: later edits to the caller's list do not reach the builder or any built
      // object. A null list throws immediately.
      mContacts = new ArrayList<>(checkNotNull(contacts));
      return this;
    }

    /**
     * The call direction to specify whether the call is outgoing or incoming.
     */
    @NonNull
    public Builder setDirection(@NonNull VCCallDirection direction) {
      // There is no default direction, so build() throws unless this is called.
      mDirection = direction;
      return this;
    }

    /**
     * Specify additional extra data to pass along with the call.
     */
    @NonNull
    public Builder setExtras(@Nullable Bundle extras) {
      mExtras = extras;
      return this;
    }

    /**
     * Builds a new {@link VCCallStartParameters}.
     */
    @NonNull
    public VCCallStartParameters build() {
      return new VCCallStartParameters(this);
    }
  }


  @NonNull
  public static Builder newBuilder() {
    return new Builder();
  }

  @NonNull
  public static Builder builderFrom(@NonNull VCCallStartParameters original) {
    return new Builder(original);
  }

  @NonNull
  public final VCCallParticipant self;

  @NonNull
  public final List<VCContact> contacts;

  @NonNull
  public final VCCallDirection direction;

  @Nullable
  public final Bundle extras;

  private VCCallStartParameters(@NonNull Builder builder) {
    // self and direction are required. build() throws NullPointerException if either was never
    // set.
    self = checkNotNull(builder.mSelf);
    // Wraps the builder's own copy. Since setContacts always replaces that copy rather than
    // editing it, earlier built objects stay fixed.
    contacts = checkNotNull(Collections.unmodifiableList(builder.mContacts));
    direction = checkNotNull(builder.mDirection);
    extras = builder.mExtras;
  }

  @NonNull
  private static <T> T checkNotNull(@Nullable T ref) {
    if (ref == null) {
      throw new NullPointerException();
    }
    return ref;
  }
}
