/*
 * Exercises PortalCallNotificationManager against Robolectric's notification manager. Each test
 * builds CallNotificationParameters through params, posts them with notifyIncomingCall and reads
 * back the posted Notification's title, text, icons, category, actions and extras. The tests cover
 * one-to-one calls, group calls, the bundle from createIncomingCallExtras and which parameters are
 * refused.
 */
package com.facebook.portal.call.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;

import com.facebook.portal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PortalCallNotificationManagerTest {
  private final Application mContext = RuntimeEnvironment.getApplication();
  /**
   * Robolectric's record of posted notifications, which the tests read instead of a real status
   * bar.
   */
  private final ShadowNotificationManager mNotifications =
      shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
  /**
   * An immutable broadcast PendingIntent used for both accept and reject, since these tests check
   * only that the actions exist.
   */
  private final PendingIntent mAction =
      PendingIntent.getBroadcast(mContext, 0, new Intent("action"), PendingIntent.FLAG_IMMUTABLE);

  private static CallParticipant person(String name) {
    // The id is the lower-cased name, so person("Ann") has id "ann" and name "Ann".
    return CallParticipant.newBuilder().setId(name.toLowerCase()).setName(name).build();
  }

  private CallNotificationParameters.Builder params(String... participants) {
    // Fills every field that invalidParametersAreRejected shows is required, except the
    // participants, which the caller adds.
    CallNotificationParameters.Builder builder = CallNotificationParameters.newBuilder()
        .setAppName("Calls")
        .setAppIcon(R.drawable.portal_person_frame_on_filled)
        .setSelf(person("Me"))
        .setAcceptActionPendingIntent(mAction)
        .setRejectActionPendingIntent(mAction);
    for (String name : participants) {
      builder.addCallParticipant(person(name));
    }
    return builder;
  }

  private Notification post(CallNotificationParameters.Builder params) {
    PortalCallNotificationManager.notifyIncomingCall(mContext, params.build());
    // groupCallTitles posts several times and reads index 0 each time, so it relies on index 0
    // holding the latest call's notification.
    return mNotifications.getAllNotifications().get(0);
  }

  @Test
  public void oneToOneCallShowsTheCallerAndBothActions() {
    Icon photo = Icon.createWithResource(mContext, R.drawable.portal_calling_icon_camcorder_filled);
    Notification notification = post(params().addCallParticipant(
        CallParticipant.newBuilder().setId("ann").setName("Ann").setProfileImage(photo).build()));

    assertEquals("Ann", notification.extras.getString(Notification.EXTRA_TITLE));
    // For a one-to-one call, the text names both the app ("Calls") and the self participant
    // ("Me").
    assertEquals("Incoming video call on Calls for Me", notification.extras.getString(Notification.EXTRA_TEXT));
    // The caller's profile image becomes the large icon, and the app icon becomes the small icon.
    assertEquals(R.drawable.portal_calling_icon_camcorder_filled, notification.getLargeIcon().getResId());
    assertEquals(R.drawable.portal_person_frame_on_filled, notification.getSmallIcon().getResId());
    assertEquals(Notification.CATEGORY_CALL, notification.category);
    assertFalse(notification.extras.getBoolean("portal.notification.groupCallFlag"));
    // Action 0 is accept, with the incoming-video-call icon; action 1 is decline.
    assertEquals(R.drawable.icon_incoming_video_call_filled, notification.actions[0].getIcon().getResId());
    assertEquals("Decline", notification.actions[1].title);

    PortalCallNotificationManager.cancelIncomingCallNotification(mContext);
    // Cancelling removes the notification without needing the parameters used to post it.
    assertTrue(mNotifications.getAllNotifications().isEmpty());
  }

  @Test
  public void adaptiveProfileIconIsPostedAsPngData() {
    // An adaptive-bitmap icon is not kept as a bitmap icon: the posted large icon has type
    // TYPE_DATA, as the test name says, PNG data.
    Icon photo = Icon.createWithAdaptiveBitmap(Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
    Notification notification = post(params().addCallParticipant(
        CallParticipant.newBuilder().setId("ann").setName("Ann").setProfileImage(photo).build()));

    assertEquals(Icon.TYPE_DATA, notification.getLargeIcon().getType());
  }

  @Test
  public void groupCallTitles() {
    Notification sorted = post(params("Zoe", "Bob", "Ann"));
    // The group title sorts the names alphabetically whatever order they were added in: Zoe, Bob,
    // Ann gives "Ann, Bob, Zoe".
    assertEquals("Ann, Bob, Zoe", sorted.extras.getString(Notification.EXTRA_TITLE));
    // A group text names the app but not the self participant, and the large icon is the
    // group-call icon instead of a profile image.
    assertEquals("Incoming group video call on Calls", sorted.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(R.drawable.incoming_call_notification_group_call_icon, sorted.getLargeIcon().getResId());
    assertTrue(sorted.extras.getBoolean("portal.notification.groupCallFlag"));

    // Eleven names in reverse order: after sorting, only the first ten, A through J, appear in the
    // title and K is left out.
    String[] eleven = {"K", "J", "I", "H", "G", "F", "E", "D", "C", "B", "A"};
    assertEquals("A, B, C, D, E, F, G, H, I, J", post(params(eleven)).extras.getString(Notification.EXTRA_TITLE));
    // With a creator and no call title, the title names the creator instead of listing
    // participants.
    assertEquals("Group call from Bob",
        post(params("Ann", "Bob").setCallCreator(person("Bob"))).extras.getString(Notification.EXTRA_TITLE));
    // A call title takes precedence over the creator, even when there is a single participant.
    assertEquals("Standup",
        post(params("Ann").setCallTitle("Standup").setCallCreator(person("Bob"))).extras.getString(Notification.EXTRA_TITLE));
  }

  @Test
  public void incomingCallExtrasDescribeTheNotification() {
    // createIncomingCallExtras builds the describing bundle without posting anything.
    Bundle extras = PortalCallNotificationManager.createIncomingCallExtras(mContext, params("Ann").build());
    assertEquals(mContext.getPackageName(), extras.getString("portal.call.notification.packageName"));
    assertEquals("Ann", extras.getString("portal.call.notification.contentTitle"));
    assertEquals("Incoming video call on Calls for Me", extras.getString("portal.call.notification.contentText"));
    // Ann has no profile image here, so the large icon in the extras falls back to the default
    // profile icon.
    assertEquals(R.drawable.incoming_call_notification_default_profile_icon,
        ((Icon) extras.getParcelable("portal.call.notification.largeIcon")).getResId());
    assertEquals("incoming_call", extras.getString("portal.notificationSubcategory"));
  }

  @Test
  public void invalidParametersAreRejected() {
    // Each of these fails validation: an empty app name, an app icon of 0, no participants, or a
    // null accept intent.
    assertThrows(IllegalArgumentException.class, () -> post(params("Ann").setAppName("")));
    assertThrows(IllegalArgumentException.class, () -> post(params("Ann").setAppIcon(0)));
    assertThrows(IllegalArgumentException.class, () -> post(params()));
    assertThrows(IllegalArgumentException.class, () -> post(params("Ann").setAcceptActionPendingIntent(null)));
    // Everything but a self participant; createIncomingCallExtras itself refuses this, not only
    // the posting path.
    CallNotificationParameters.Builder noSelf = CallNotificationParameters.newBuilder()
        .setAppName("Calls").setAppIcon(R.drawable.portal_person_frame_on_filled).addCallParticipant(person("Ann"));
    assertThrows(IllegalArgumentException.class,
        () -> PortalCallNotificationManager.createIncomingCallExtras(mContext, noSelf.build()));
    // The checks run before anything is posted, so no rejected call leaves a notification behind.
    assertTrue(mNotifications.getAllNotifications().isEmpty());
  }
}
