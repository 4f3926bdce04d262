/*
 * Checks call notification parameters and derives the notification's title, text, icons and
 * buttons from them. It then either posts the notification through NotificationHelper or returns
 * the same values packed in a Bundle. Both public entry points run
 * validateParametersOrThrowException first, so the private builders can rely on a non-empty app
 * name, a resolvable icon id, at least one participant and a non-null self. Whether a call counts
 * as a group call is worked out once per request and passed to each builder, so title, text and
 * icon agree. Cancelling targets the single fixed tag and id that posting uses.
 */
package com.facebook.portal.call.notification;

import android.app.Notification;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.facebook.portal.R;

import java.util.List;
import java.util.stream.Collectors;

public final class PortalCallNotificationManager {
  private static final String VALIDATION_ERROR_MSG_NO_PARTICIPANT =
      "Invalid parameters for call notification, no call participant has been added.";

  private static final String VALIDATION_ERROR_MSG_NO_SELF_PARTICIPANT =
      "Invalid parameters for call notification, no self participant has been added.";

  private static final String VALIDATION_ERROR_MSG_NO_APP_NAME =
      "Invalid parameters for call notification, application name can not be empty or null.";

  private static final String VALIDATION_ERROR_MSG_NO_APP_ICON =
      "Invalid parameters for call notification, for application icon valid resource id required.";

  private static final String VALIDATION_ERROR_MSG_NO_ACCEPT_OR_REJECT_ACTION =
      "Invalid parameters for call notification, accept or reject action PendingIntent cannot be null";

  /**
   * Caps the names joined into a group title; with 12 participants and no title or creator, only
   * the first 10 names in sorted order appear.
   */
  private static final int MAX_PARTICIPANT_COUNT_FOR_NAME_JOIN = 10;

  private PortalCallNotificationManager() {
    // private constructor to prevent instantiation
  }

  /**
   * Posts an incoming call notification to the status bar and
   * once the notification is ongoing the audio associated with the notification
   * is looped until the user takes an action
   * @param context
   * @param params
   * @throws IllegalArgumentException if the parameters is invalid
   */
  public static void notifyIncomingCall(@NonNull Context context,
                                        @NonNull CallNotificationParameters params) throws IllegalArgumentException {
    LogHelper.logDebug("notifyIncomingCall: called with parameters " + params);

    // Validation comes before the action check and before any value is built, so bad input throws
    // IllegalArgumentException and nothing is posted.
    validateParametersOrThrowException(context, params);

    // Only posting needs the two PendingIntents; createIncomingCallExtras skips this check because
    // it builds no buttons.
    if (params.getAcceptActionPendingIntent() == null || params.getRejectActionPendingIntent() == null) {
      LogHelper.logError(VALIDATION_ERROR_MSG_NO_ACCEPT_OR_REJECT_ACTION);

      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_ACCEPT_OR_REJECT_ACTION);
    }

    boolean isGroupCall = isGroupCall(params);
    // The drawable id already checked by validation becomes the small icon.
    int smallIconId = params.getAppIconId();
    Icon largeIcon = getLargeIconForCall(context, params, isGroupCall);
    String contentTitle = getContentTitleForCallParticipants(context, params, isGroupCall);
    String contentText = getContentText(context, params, isGroupCall);
    Notification.Action[] actions = getActions(context, params);
    Bundle extras = createCommonExtras(isGroupCall);

    // Auto-cancel is always passed as true here; the helper also marks the notification ongoing
    // and insistent and reuses one tag and id, so a new call replaces the previous notification.
    NotificationHelper.postCallNotification(context,
                                            smallIconId,
                                            largeIcon,
                                            contentTitle,
                                            contentText,
                                            actions,
                                            true,
                                            extras);
  }

  /**
   * Create a {@link Bundle} describing an incoming call notification:
   * package name, icons, title, text, group call flag and subcategory.
   * @param context
   * @param params
   * @return The extras bundle
   * @throws IllegalArgumentException if the parameters is invalid
   */
  @NonNull
  public static Bundle createIncomingCallExtras(@NonNull Context context,
                                              @NonNull CallNotificationParameters params) throws IllegalArgumentException {

    // Same checks as posting, so the bundle carries the values notifyIncomingCall would show.
    validateParametersOrThrowException(context, params);

    boolean isGroupCall = isGroupCall(params);

    int smallIconId = params.getAppIconId();
    Icon largeIcon = getLargeIconForCall(context, params, isGroupCall);
    String contentTitle = getContentTitleForCallParticipants(context, params, isGroupCall);
    String contentText = getContentText(context, params, isGroupCall);

    Bundle bundle = createCommonExtras(isGroupCall);
    bundle.putString(PortalNotificationConstants.EXTRA_CALL_NOTIFICATION_PACKAGE_NAME, context.getPackageName());
    // Here the small icon is wrapped as a resource Icon tied to this context's package, rather
    // than the raw int used when posting.
    bundle.putParcelable(PortalNotificationConstants.EXTRA_CALL_NOTIFICATION_SMALL_ICON,
                         Icon.createWithResource(context, smallIconId));
    bundle.putParcelable(PortalNotificationConstants.EXTRA_CALL_NOTIFICATION_LARGE_ICON, largeIcon);
    bundle.putString(PortalNotificationConstants.EXTRA_CALL_NOTIFICATION_CONTENT_TITLE, contentTitle);
    bundle.putString(PortalNotificationConstants.EXTRA_CALL_NOTIFICATION_CONTENT_TEXT, contentText);

    return bundle;
  }

  @NonNull
  private static Bundle createCommonExtras(boolean isGroupCall) {
    // Holds the entries both paths share, the group flag and the incoming call subcategory;
    // createIncomingCallExtras adds its own entries on top.
    Bundle bundle = new Bundle();
    bundle.putBoolean(PortalNotificationConstants.EXTRA_GROUP_CALL_FLAG, isGroupCall);
    bundle.putString(PortalNotificationConstants.EXTRA_SUBCATEGORY, PortalNotificationConstants.TYPE_INCOMING_CALL);

    return bundle;
  }

  /**
   * Cancels incoming call notification if posted on the status bar.
   * @param context
   */
  public static void cancelIncomingCallNotification(@NonNull Context context) {
    LogHelper.logDebug("cancelIncomingCallNotification() called");

    NotificationHelper.cancelCallNotification(context);
  }

  private static void validateParametersOrThrowException(@NonNull Context context,
                                                         @NonNull CallNotificationParameters params)
                                                         throws IllegalArgumentException {
    // Checks run in a fixed order and stop at the first failure: app name, icon id, participant
    // list, then self; each logs its message before throwing it.
    if (TextUtils.isEmpty(params.getAppName())) {
      LogHelper.logError(VALIDATION_ERROR_MSG_NO_APP_NAME);

      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_APP_NAME);
    }

    if (!isValidResourceId(context, params.getAppIconId())) {
      LogHelper.logError(VALIDATION_ERROR_MSG_NO_APP_ICON);

      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_APP_ICON);
    }

    if (params.getCallParticipantList().isEmpty()) {
      LogHelper.logError(VALIDATION_ERROR_MSG_NO_PARTICIPANT);

      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_PARTICIPANT);
    }

    // getContentText dereferences self for one-to-one calls, so this check must run before any
    // text is built.
    if (params.getSelf() == null) {
      LogHelper.logError(VALIDATION_ERROR_MSG_NO_SELF_PARTICIPANT);

      throw new IllegalArgumentException(VALIDATION_ERROR_MSG_NO_SELF_PARTICIPANT);
    }
  }

  private static boolean isValidResourceId(@NonNull Context context, @DrawableRes int resourceId) {
    String ret;
    try {
      // getResourceName throws NotFoundException for an id this context's resources do not hold,
      // for example the default 0 when setAppIcon was never called, which counts as invalid.
      ret = context.getResources().getResourceName(resourceId);
    } catch (Resources.NotFoundException e) {
      return false;
    }

    return ret != null;
  }

  private static boolean isGroupCall(@NonNull CallNotificationParameters params) {
    // One participant means a one-to-one call; two or more make a group call. Self is stored apart
    // from the list and is not counted.
    return params.getCallParticipantList().size() > 1;
  }

  private static String getContentTitleForCallParticipants(@NonNull Context context,
                                                           @NonNull CallNotificationParameters params,
                                                           boolean isGroupCall) {
    // A non-empty explicit title wins over every derived title, for group and one-to-one calls
    // alike.
    if (!TextUtils.isEmpty(params.getCallTitle())) {
      return params.getCallTitle();
    }

    if (isGroupCall) {
      // A creator, when set, names the group call instead of the joined participant names.
      if (params.getCallCreator() != null) {
        return context.getString(
            R.string.incoming_group_call_notification_title_with_creator, params.getCallCreator().getName());
      } else if (params.getCallParticipantList().size() > 1) {
        // Join at most MAX_PARTICIPANT_COUNT_FOR_NAME_JOIN sorted participant names into the content title.
        List<String> callParticipantsNameSortedList =
            params.getCallParticipantList()
                  .stream()
                  .map(CallParticipant::getName)
                  .sorted()
                  .limit(MAX_PARTICIPANT_COUNT_FOR_NAME_JOIN)
                  .collect(Collectors.toList());
        // Names are sorted before the limit is applied, so the shown names are the alphabetically
        // first ones, not the first added.
        return TextUtils.join(context.getString(R.string.name_separator), callParticipantsNameSortedList);
      }
    }

    // One to one call
    return params.getCallParticipantList().get(0).getName();
  }

  @NonNull
  private static String getContentText(@NonNull Context context,
                                       @NonNull CallNotificationParameters params,
                                       boolean isGroupCall) {
    // Group text names only the app; one-to-one text also names the self participant.
    if (isGroupCall) {
      return context.getString(
          R.string.fullscreen_group_incoming_call_notification_content, params.getAppName());
    }

    return context.getString(R.string.fullscreen_incoming_call_notification_content,
            params.getAppName(), params.getSelf().getName());
  }

  @NonNull
  private static Icon getLargeIconForCall(@NonNull Context context,
                                          @NonNull CallNotificationParameters params,
                                          boolean isGroupCall) {
    if (isGroupCall) {
      // For group call, display group call image as large icon.
      return Icon.createWithResource(context, R.drawable.incoming_call_notification_group_call_icon);
    }

    // For one to one call, return profile pic of the caller.
    Icon iconForCaller = params.getCallParticipantList().get(0).getProfileIcon();

    // A caller icon of bitmap type is re-encoded as PNG data on API 28 and above; other icon types
    // pass through unchanged.
    if (iconForCaller != null) {
      return ImageHelper.validatedIconForNonBitmapType(context, iconForCaller);
    }

    // If the caller does not have a profile pic, return default profile pic as large icon.
    return Icon.createWithResource(context, R.drawable.incoming_call_notification_default_profile_icon);
  }

  @NonNull
  private static Notification.Action[] getActions(@NonNull Context context,
                                                   @NonNull CallNotificationParameters params) {
    // Accept sits at index 0 and reject at index 1, and the notification shows actions in array
    // order.
    Notification.Action[] possibleActions = new Notification.Action[2];

    // The call accept has a video camera icon.
    Icon callAcceptIcon = Icon.createWithResource(context, R.drawable.icon_incoming_video_call_filled);

    // Create a 'call accept' button
    possibleActions[0] = new Notification.Action.Builder(
        callAcceptIcon,
        context.getString(R.string.call_accept_action_text),
        params.getAcceptActionPendingIntent()).build();

    // Create a 'call reject' button without an icon
    possibleActions[1] = new Notification.Action.Builder(
        null,
        context.getString(R.string.call_reject_action_text),
        params.getRejectActionPendingIntent()).build();

    return possibleActions;
  }
}
