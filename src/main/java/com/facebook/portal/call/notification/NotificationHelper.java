package com.facebook.portal.call.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * Helper class for {@link NotificationManager}
 * to provide pre-configured notification channels.
 * All are static methods and this class can not be instantiated.
 */
final class NotificationHelper {
  private static final String INCOMING_CALL_CHANNEL_ID = "PORTAL_INCOMING_CALL_CHANNEL";
  private static final String INCOMING_CALL_CHANNEL_NAME = "Portal Incoming Call";

  // Only one incoming call notification is shown at a time, so the tag and id are fixed;
  // posting again replaces the previous notification.
  private static final String INCOMING_CALL_NOTIFICATION_TAG = "portal.call.incoming";
  /**
   * Tag and id together name the single notification. Cancelling uses the same pair, so changing
   * either leaves a notification posted under the old pair uncancelled.
   */
  private static final int FIXED_INCOMING_CALL_NOTIFICATION_ID = 531846;

  private NotificationHelper() {
    // private constructor to prevent instantiation
  }

  /**
   * Create a high priority notification channel for call and publish a notification in it.
   * @param context
   * @param smallIconId
   * @param largeIcon
   * @param contentTitle
   * @param contentText
   * @param actions
   * @param isAutoCancel
   * @param extras
   */
  static void postCallNotification(@NonNull Context context, int smallIconId, Icon largeIcon, String contentTitle,
                                   String contentText, @NonNull Notification.Action[] actions, boolean isAutoCancel,
                                   @Nullable Bundle extras) {
    LogHelper.logDebug(String.format(Locale.ENGLISH,
        "postCallNotification: title: %s, content: %s", contentTitle, contentText));

    Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);

    Notification.Builder notificationBuilder = new Notification.Builder(context, INCOMING_CALL_CHANNEL_ID);
    // Ongoing keeps the user from swiping the call notification away.
    notificationBuilder.setOngoing(true);
    notificationBuilder.setSmallIcon(smallIconId);
    notificationBuilder.setLargeIcon(largeIcon);
    notificationBuilder.setBadgeIconType(Notification.BADGE_ICON_SMALL);
    notificationBuilder.setContentTitle(contentTitle);
    notificationBuilder.setContentText(contentText);
    notificationBuilder.setCategory(Notification.CATEGORY_CALL);
    notificationBuilder.setActions(actions);
    // The manager always passes true, so clicking the notification dismisses it.
    notificationBuilder.setAutoCancel(isAutoCancel);
    notificationBuilder.addExtras(extras);

    Notification incomingCallNotification = notificationBuilder.build();
    // There is no Builder setter for this flag, so it is set on the built Notification. It makes
    // the sound repeat until the notification is cancelled or opened.
    incomingCallNotification.flags |= Notification.FLAG_INSISTENT;

    // Runs on every post. Re-creating an existing channel does not change its importance, so a new
    // importance value does not reach devices where the channel already exists.
    createIncomingCallNotificationChannel(context);
    accessNotificationManagerFrom(context).notify(INCOMING_CALL_NOTIFICATION_TAG,
                                                  FIXED_INCOMING_CALL_NOTIFICATION_ID,
                                                  incomingCallNotification);

    LogHelper.logDebug("postCallNotification notified");
  }

  /**
   * Remove all posted incoming call notifications
   * @param context
   */
  static void cancelCallNotification(@NonNull Context context) {
    // A no-op if nothing is posted under this tag and id.
    accessNotificationManagerFrom(context).cancel(INCOMING_CALL_NOTIFICATION_TAG,
                                                  FIXED_INCOMING_CALL_NOTIFICATION_ID);
  }

  private static void createIncomingCallNotificationChannel(@NonNull Context context) {
    NotificationChannel notificationChannel = new NotificationChannel(
        INCOMING_CALL_CHANNEL_ID,
        INCOMING_CALL_CHANNEL_NAME,
        NotificationManager.IMPORTANCE_HIGH);
    accessNotificationManagerFrom(context).createNotificationChannel(notificationChannel);
  }

  private static NotificationManager accessNotificationManagerFrom(@NonNull Context context) {
    return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
  }
}
