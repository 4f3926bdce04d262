/*
 * Keys, and one subcategory value, for the extras that PortalCallNotificationManager puts into
 * call notification bundles.
 */
package com.facebook.portal.call.notification;

interface PortalNotificationConstants {
  // Common constants
  String EXTRA_SUBCATEGORY = "portal.notificationSubcategory";

  String EXTRA_GROUP_CALL_FLAG = "portal.notification.groupCallFlag";

  // Call notification constants
  String EXTRA_CALL_NOTIFICATION_PACKAGE_NAME = "portal.call.notification.packageName";

  String EXTRA_CALL_NOTIFICATION_SMALL_ICON = "portal.call.notification.smallIcon";

  String EXTRA_CALL_NOTIFICATION_LARGE_ICON = "portal.call.notification.largeIcon";

  String EXTRA_CALL_NOTIFICATION_CONTENT_TITLE = "portal.call.notification.contentTitle";

  String EXTRA_CALL_NOTIFICATION_CONTENT_TEXT = "portal.call.notification.contentText";

  /**
   * Stored under EXTRA_SUBCATEGORY to mark a bundle as an incoming call.
   */
  String TYPE_INCOMING_CALL = "incoming_call";
}
