/*
 * Turns taps on the incoming call notification's accept and reject actions into
 * NotificationActionListener calls. The two static factories build broadcast PendingIntents that
 * carry a request code and a PendingIntent created by this app. register adds a receiver for that
 * action. onReceive checks the action and the embedded PendingIntent's creator package, then
 * dispatches on the code. register has to run before an action is tapped, or the broadcast reaches
 * no listener.
 */
package com.facebook.portal.calling.external;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

class IncomingCallNotificationActionReceiver extends BroadcastReceiver {

  /**
   * Each code serves both as the PendingIntent request code and as the extra read back in
   * onReceive, and distinct codes keep the accept and reject PendingIntents from matching each
   * other.
   */
  private static final int REQUEST_CODE_ACCEPT_ACTION = 100;
  private static final int REQUEST_CODE_REJECT_ACTION = 200;

  /**
   * The receiver is registered dynamically and unregisters itself after the first
   * broadcast that passes the auth check.
   */
  private static final String INTENT_ACTION = "com.facebook.portal.call.notification-action";
  private static final String BUNDLE_KEY_REQUEST_CODE = "request_code";
  private static final String FAKE_CLASS_FOR_AUTH_PENDING_INTENT = "auth.class.FakeActivity";
  private static final String KEY_AUTH_PENDING_INTENT = "auth_pending_intent";

  interface NotificationActionListener {
    void onActionAnswerCall();
    void onActionRejectCall();
  }

  static PendingIntent getPendingIntentForCallAccept(Context context) {
    return getPendingIntentFor(context, REQUEST_CODE_ACCEPT_ACTION);
  }

  static PendingIntent getPendingIntentForCallReject(Context context) {
    return getPendingIntentFor(context, REQUEST_CODE_REJECT_ACTION);
  }

  private static PendingIntent getPendingIntentFor(Context context, int requestCode) {
    final int type = requestCode;
    final Intent intent = new Intent(INTENT_ACTION);
    intent.putExtra(BUNDLE_KEY_REQUEST_CODE, requestCode);
    // setPackage limits delivery of this broadcast to this app.
    intent.setPackage(context.getPackageName());

    // Attach a pending intent created by this app so the receiver can verify the sender.
    intent.putExtra(KEY_AUTH_PENDING_INTENT, createAuthPendingIntent(context));
    // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and intent
    // before creating a new one, so an earlier accept or reject intent for that code stops
    // working.
    return PendingIntent.getBroadcast(context, type, intent, PendingIntent.FLAG_CANCEL_CURRENT);
  }

  /**
   * Each call registers a separate receiver instance for the given listener, and each instance
   * unregisters itself on its own.
   */
  static void register(Context context, NotificationActionListener receiver) {
    context.registerReceiver(
      new IncomingCallNotificationActionReceiver(receiver),
      new IntentFilter(INTENT_ACTION));
    }

  private final NotificationActionListener mNotificationActionListener;

  private IncomingCallNotificationActionReceiver(NotificationActionListener receiver) {
    mNotificationActionListener = receiver;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    if (!INTENT_ACTION.equals(intent.getAction())) {
      // Only needed to get VC intents.
      return;
    }

    // A broadcast without the embedded PendingIntent, or one created by another package, returns
    // here and leaves the receiver registered.
    if (!verifyAuthPendingIntent(context, intent)) {
      return;
    }

    // A missing code reads as 0, which matches neither case.
    int currentRequestCode = intent.getIntExtra(BUNDLE_KEY_REQUEST_CODE, 0);
    switch (currentRequestCode) {
      case REQUEST_CODE_ACCEPT_ACTION:
        mNotificationActionListener.onActionAnswerCall();
        break;
      case REQUEST_CODE_REJECT_ACTION:
        mNotificationActionListener.onActionRejectCall();
        break;
      default:
        // Do nothing, unknown action
    }

    // Runs after any broadcast that passed verification, including one with an unknown code.
    unregisterSelf(context);
  }

  /**
   * unregisterReceiver throws IllegalArgumentException when the receiver is not registered, so
   * catching it makes a repeated call harmless.
   */
  private void unregisterSelf(Context context) {
    try {
      context.unregisterReceiver(this);
    } catch (IllegalArgumentException e) {
      // no-op
    }
  }

  @SuppressLint({"BadMethodUse-android.app.PendingIntent.getActivity", "BadMethodUse-android.content.Intent.setComponent"})
  private static PendingIntent createAuthPendingIntent(final Context context) {
    // Only the creator package of the resulting PendingIntent is read, by verifyAuthPendingIntent,
    // and FLAG_IMMUTABLE keeps its intent from being filled in by others.
    final Intent intent = new Intent();
    intent.setComponent(new ComponentName(context, FAKE_CLASS_FOR_AUTH_PENDING_INTENT));
    intent.setPackage(context.getPackageName());

    return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
  }

  @SuppressLint("DeprecatedMethod")
  private static boolean verifyAuthPendingIntent(Context context, Intent intent) {
    // Uses the untyped, deprecated getParcelableExtra; a missing extra gives null and fails
    // verification.
    final PendingIntent pendingIntent = intent.getParcelableExtra(KEY_AUTH_PENDING_INTENT);
    if (pendingIntent == null) {
      return false;
    }

    // Ensure the "auth" pending intent was built from our app.
    final String currentApkPackageName = context.getPackageName();
    // getCreatorPackage reports the package that created the PendingIntent, and that package must
    // equal this app's own package name.
    return currentApkPackageName.equals(pendingIntent.getCreatorPackage());
  }
}
