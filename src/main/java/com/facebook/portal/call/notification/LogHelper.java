package com.facebook.portal.call.notification;

import android.util.Log;

/**
 * Logger helper class which adds a default tag to the log
 * and the log can be enabled / disabled via configuration.
 */
class LogHelper {
  /**
   * A single static flag shared by everything in the process. Debug and error logs both obey it.
   */
  private static boolean enabled = true;

  private static final String TAG = "PortalCallNotificationManager";

  /**
   * WARNING - Setting it to false will disable it across all consumers
   * @param enableFlag
   */
  static void setEnabled(boolean enableFlag) {
    enabled = enableFlag;
  }

  static void logDebug(String msg) {
    if (!enabled) return;

    Log.d(TAG, msg);
  }

  static void logError(String msg) {
    if (!enabled) return;

    Log.e(TAG, msg);
  }
}
