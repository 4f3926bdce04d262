package com.facebook.portal.call.notification;

import android.app.PendingIntent;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.microg.safeparcel.AutoSafeParcelable;

/**
 * Takes all necessary parameters to notify an incoming call.
 * Use {@link CallNotificationParameters.Builder} to create an instance of this class.
 * Each instance of {@link CallNotificationParameters} is immutable.
 * To create a new instance using an existing instance,
 * use {@link CallNotificationParameters#builderFrom} factory method.
 */
public final class CallNotificationParameters extends AutoSafeParcelable {
  /**
   * Field numbers identify each value in the parcel, so renumbering or reusing one breaks reading
   * parcels written with the old numbers.
   */
  @Field(1)
  private String appName;

  @Field(2)
  @DrawableRes
  private int appIconId;

  @Field(3)
  private String callTitle;

  @Field(4)
  private CallParticipant callCreator;

  @Field(5)
  private CallParticipant self;

  @Field(6)
  private ArrayList<CallParticipant> callParticipantList;

  @Field(7)
  private PendingIntent acceptActionPendingIntent;

  @Field(8)
  private PendingIntent rejectActionPendingIntent;

  /**
   * AutoCreator rebuilds instances from a parcel through the private no-argument constructor and
   * fills the numbered fields.
   */
  public static final Creator<CallNotificationParameters> CREATOR = new AutoCreator<>(CallNotificationParameters.class);

  /**
   * Used only when unparcelling. Construct instances in code through the Builder.
   */
  private CallNotificationParameters() {}

  private CallNotificationParameters(Builder builder) {
    this.appName = builder.appName;
    this.appIconId = builder.appIconId;
    this.callTitle = builder.callTitle;
    this.callCreator = builder.callCreator;
    this.self = builder.self;
    // The builder always creates its list, so a built instance always has a non-null participant
    // list.
    this.callParticipantList = checkNotNull(builder.callParticipantList);
    this.acceptActionPendingIntent = builder.acceptActionPendingIntent;
    this.rejectActionPendingIntent = builder.rejectActionPendingIntent;
  }

  /**
   * Getters are package-private, so only this package reads the parameters.
   */
  String getAppName() {
    return appName;
  }

  @DrawableRes
  int getAppIconId() {
    return appIconId;
  }

  String getCallTitle() {
    return callTitle;
  }

  /**
   * @return Call creator of group call, may be null.
   */
  @Nullable
  CallParticipant getCallCreator() {
    return callCreator;
  }

  CallParticipant getSelf() {
    return self;
  }

  @NonNull
  List<CallParticipant> getCallParticipantList() {
    // Callers get a read-only view. Adding or removing through it throws
    // UnsupportedOperationException.
    return Collections.unmodifiableList(callParticipantList);
  }

  PendingIntent getAcceptActionPendingIntent() {
    return acceptActionPendingIntent;
  }

  PendingIntent getRejectActionPendingIntent() {
    return rejectActionPendingIntent;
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
   * @param params Another params instance
   * @return Builder instance with its state initialized with the state of {@param params} above.
   */
  @NonNull
  public static Builder builderFrom(@NonNull CallNotificationParameters params) {
    return new Builder(params);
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

  /**
   * Used to construct a {@link CallNotificationParameters} instance
   */
  public static class Builder {
    /**
     * Unset fields stay null, or 0 for the icon id. build() checks none of them;
     * PortalCallNotificationManager validates them when the notification is posted or the extras
     * are built.
     */
    private String appName;

    @DrawableRes
    private int appIconId;

    private String callTitle;

    private CallParticipant callCreator;

    private CallParticipant self;

    private final ArrayList<CallParticipant> callParticipantList;

    private PendingIntent acceptActionPendingIntent;

    private PendingIntent rejectActionPendingIntent;

    private Builder() {
      this.callParticipantList = new ArrayList<>(0);
    }

    /**
     * Throws NullPointerException on null params. The participants are copied into a new list, so
     * adding to this builder leaves params unchanged.
     */
    private Builder(@NonNull CallNotificationParameters params) {
      checkNotNull(params);
      this.callParticipantList = new ArrayList<>(0);
      this.appName = params.appName;
      this.appIconId = params.appIconId;
      this.callTitle = params.callTitle;
      this.callCreator = params.callCreator;
      this.self = params.self;
      this.callParticipantList.addAll(checkNotNull(params.callParticipantList));
      this.acceptActionPendingIntent = params.acceptActionPendingIntent;
      this.rejectActionPendingIntent = params.rejectActionPendingIntent;
    }

    /**
     * Required and cannot be null or empty string
     * @param appName
     * @return This builder instance
     */
    @NonNull
    public Builder setAppName(@NonNull String appName) {
      // Stored as given. A null or empty name is rejected only later, with
      // IllegalArgumentException.
      this.appName = appName;

      return this;
    }

    /**
     * Required and must be a valid android resource id
     * @param appIconId
     * @return This builder instance
     */
    @NonNull
    public Builder setAppIcon(@DrawableRes int appIconId) {
      // If never set, this stays 0. Validation rejects any id that Resources cannot resolve to a
      // name.
      this.appIconId = appIconId;

      return this;
    }

    /**
     * Optional parameter with a default value.
     * @param callTitle
     * @return This builder instance
     */
    @NonNull
    public Builder setCallTitle(String callTitle) {
      // When null or empty, the title is derived from the creator or the participant names.
      this.callTitle = callTitle;

      return this;
    }

    /**
     * This can be ignored in one to one call.
     * @param callCreator
     * @return This builder instance
     */
    @NonNull
    public Builder setCallCreator(CallParticipant callCreator) {
      // Only read for group calls with no explicit title, where the creator's name fills the
      // title.
      this.callCreator = callCreator;

      return this;
    }

    /**
     * Self of the logged in user
     * @param self
     * @return This builder instance
     */
    @NonNull
    public Builder setSelf(@NonNull CallParticipant self) {
      // Null is not rejected here. Validation throws IllegalArgumentException if self is still
      // null.
      this.self = self;

      return this;
    }

    /**
     * Adds an additional participant to the call.
     * @param participant
     * @return This builder instance
     */
    @NonNull
    public Builder addCallParticipant(@NonNull CallParticipant participant) {
      // A null participant throws NullPointerException at once. Duplicates are kept, and each
      // counts toward the more-than-one rule for group calls.
      this.callParticipantList.add(checkNotNull(participant));

      return this;
    }

    /**
     * Add additional participants to the call.
     * @param participants
     * @return This builder instance
     */
    @NonNull
    public Builder addCallParticipants(@NonNull List<CallParticipant> participants) {
      // A null list throws NullPointerException, but null elements inside it are not checked.
      // Order is kept, and in a one to one call the first participant is the caller.
      this.callParticipantList.addAll(checkNotNull(participants));

      return this;
    }

    /**
     * Required parameter and must not be null
     * @param action
     * @return This builder instance
     */
    @NonNull
    public Builder setAcceptActionPendingIntent(PendingIntent action) {
      // Null is accepted here. notifyIncomingCall rejects it, but createIncomingCallExtras does
      // not check it.
      this.acceptActionPendingIntent = action;

      return this;
    }

    /**
     * Required parameter and must not be null
     * @param action
     * @return This builder instance
     */
    @NonNull
    public Builder setRejectActionPendingIntent(PendingIntent action) {
      this.rejectActionPendingIntent = action;

      return this;
    }

    /**
     * Builds {@link CallNotificationParameters} with the original parameters set and remain immutable after the call
     * @return New {@link CallNotificationParameters} instance with arguments passed through this builder
     */
    @NonNull
    public CallNotificationParameters build() {
      // No validation happens here. An incomplete instance is built and is rejected only when
      // used.
      return new CallNotificationParameters(this);
    }
  }

  @NonNull
  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("CallNotificationParameters{");
    sb.append("appName='").append(this.appName).append('\'');
    sb.append(", appIconId=").append(this.appIconId);
    sb.append(", callTitle='").append(this.callTitle).append('\'');
    sb.append(", callCreator=").append(this.callCreator);
    sb.append(", self=").append(this.self);
    // Only the count is logged, to keep the output short for large calls.
    sb.append(", callParticipantList Size=").append(this.callParticipantList.size());
    sb.append(", acceptAction=").append(acceptActionPendingIntent);
    sb.append(", rejectAction=").append(rejectActionPendingIntent);
    sb.append('}');
    return sb.toString();
  }
}
