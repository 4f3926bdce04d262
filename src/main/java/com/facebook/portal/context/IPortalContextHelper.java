package com.facebook.portal.context;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * A helper class designed entirely to provide verification for Portal-specific functionality, such
 * as launching Activities and Services. This is intended to enforce the use of verification for
 * all such manners of launching Portal-specific intents, since failing to verify handlers means
 * the possibility of a malicious app receiving your request intents
 */
public interface IPortalContextHelper {
  /**
   * Callback used by createPortalBroadcastReceiver. The receiver that method returns forwards each
   * delivered broadcast to this action, so one receiver class can serve any action without writing
   * a BroadcastReceiver subclass.
   */
  interface BroadcastReceiverAction {
    /**
     * self is the wrapping BroadcastReceiver, the same object the caller registered. The action
     * can pass it to unregisterReceiver from inside the callback to stop after one delivery.
     * context and intent are the ones the framework delivered, unchanged.
     */
    void onReceive(Context context, Intent intent, BroadcastReceiver self);
  }

  //region Service
  /** Insecure: starts the Service without Portal verification. */
  @Nullable
  ComponentName startInternalService(Context context, Intent intent);

  /** Start a Service Intent in a Portal-secure way. */
  @Nullable
  ComponentName startPortalService(Context context, Intent intent);

  /** Insecure: starts the Service without Portal verification. */
  @Nullable
  ComponentName startThirdPartyService(Context context, Intent intent);

  /** Insecure: starts the ForegroundService without Portal verification. */
  @Nullable
  ComponentName startInternalForegroundService(Context context, Intent intent);

  /** Launch a ForegroundService in a Portal-secure way. */
  @Nullable
  ComponentName startPortalForegroundService(Context context, Intent intent);

  /** Insecure: starts the ForegroundService without Portal verification. */
  @Nullable
  ComponentName startThirdPartyForegroundService(Context context, Intent intent);

  /** Stops a Service communicated to by an Intent in a Portal-secure way. */
  boolean stopPortalService(Context context, Intent intent);
  //endregion

  //region Activity
  /** Insecure: starts the activity without Portal verification. */
  boolean startInternalActivity(Context context, Intent intent, @Nullable Bundle options);

  /** Starts an activity in a Portal-secure way. */
  boolean startPortalActivity(Context context, Intent intent, @Nullable Bundle options);

  /** Insecure: starts the activity without Portal verification. */
  boolean startThirdPartyActivity(Context context, Intent intent, @Nullable Bundle options);

  /** Insecure: starts the activity for result without Portal verification. */
  boolean startInternalActivityForResult(
      Activity activity, Intent intent, int code, @Nullable Bundle options);

  /** Insecure: starts the activity for result without Portal verification. */
  boolean startInternalActivityForResult(
      Fragment fragment, Intent intent, int code, @Nullable Bundle options);

  /**
   * Launches an Activity for Result in a Portal-secure way. Outside of validation, this is
   * functionally equivalent to Activity.startActivityForResult
   */
  boolean startPortalActivityForResult(
      Activity activity, Intent intent, int code, @Nullable Bundle options);

  /**
   * Launches an Activity for Result in a Portal-secure way. Outside of validation, this is
   * functionally equivalent to Fragment.startActivityForResult
   */
  boolean startPortalActivityForResult(
      Fragment fragment, Intent intent, int code, @Nullable Bundle options);

  /** Insecure: starts the activity for result without Portal verification. */
  boolean startThirdPartyActivityForResult(
      Activity activity, Intent intent, int code, @Nullable Bundle options);

  /** Insecure: starts the activity for result without Portal verification. */
  boolean startThirdPartyActivityForResult(
      Fragment fragment, Intent intent, int code, @Nullable Bundle options);
  //endregion

  //region Broadcast
  /** Insecure: sends the broadcast without Portal verification. */
  boolean sendInternalBroadcast(Context context, Intent intent, @Nullable String permission);

  /** Sends a broadcast only if it is valid for Portal intents. */
  boolean sendPortalBroadcast(Context context, Intent intent, @Nullable String permission);

  /** Insecure: sends the broadcast without Portal verification. */
  boolean sendThirdPartyBroadcast(Context context, Intent intent, @Nullable String permission);

  /** Insecure: sends the ordered broadcast without Portal verification. */
  void sendInternalOrderedBroadcast(
      Context context,
      Intent intent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver resultReceiver,
      @Nullable Handler scheduler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras);

  /**
   * Sends an ordered broadcast only if it is valid for Portal intents. Performs the same logic as
   * sendInternalOrderedBroadcast, but with validation for the broadcast intent
   */
  void sendPortalOrderedBroadcast(
      Context context,
      Intent intent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver resultReceiver,
      @Nullable Handler scheduler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras);

  /** Insecure: sends the ordered broadcast without Portal verification. */
  void sendThirdPartyOrderedBroadcast(
      Context context,
      Intent intent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver resultReceiver,
      @Nullable Handler scheduler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras);

  /**
   * Creates a BroadcastReceiver which wraps the provided Action. On receipt, the Action is called
   * with the `Context context, Intent intent` received and the `BroadcastReceiver self`.
   */
  BroadcastReceiver createPortalBroadcastReceiver(
      String intentAction, BroadcastReceiverAction action);

  /** Insecure: registers the receiver without Portal verification. */
  void registerThirdPartyReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String permission,
      @Nullable Handler scheduler);

  /** Insecure: registers the receiver without Portal verification. */
  void registerInternalReceiver(
      Context context,
      BroadcastReceiver broadcastReceiver,
      IntentFilter intentFilter,
      @Nullable String broadcastPermission,
      @Nullable Handler scheduler);

  /**
   * Registers an internal BroadcastReceiver in a Portal-secure way. Outside of validation, this is
   * functionally equivalent to {@link
   * Context#registerReceiver(BroadcastReceiver, IntentFilter, String, Handler)}.
   */
  void registerPortalReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String permission,
      @Nullable Handler scheduler);

  /** Unregisters a receiver in a Portal-secure way. */
  void unregisterReceiver(Context context, BroadcastReceiver receiver);
  //endregion

  //region Binding
  /** Insecure: binds to the Service without Portal verification. */
  boolean bindInternalService(
      Context context, Intent intent, ServiceConnection serviceConnection, int flags);

  /** Binds to a Service intent in a Portal-secure way. */
  boolean bindPortalService(
      Context context, Intent intent, ServiceConnection serviceConnection, int flags);

  /** Insecure: binds to the Service without Portal verification. */
  boolean bindThirdPartyService(
      Context context, Intent intent, ServiceConnection serviceConnection, int flags);
  //endregion

  //region ContentProvider
  /** Insecure: acquires the ContentProviderClient without Portal verification. */
  ContentProviderClient getInternalContentProviderClient(Context context, Uri uri);

  /**
   * Gets a ContentProviderClient from a URI for a trusted packageName. See
   * https://developer.android.com/reference/android/content/ContentResolver
   */
  ContentProviderClient getPortalContentProviderClient(Context context, Uri uri);

  /** Insecure: acquires the ContentProviderClient without Portal verification. */
  ContentProviderClient getThirdPartyContentProviderClient(Context context, Uri uri);
  //endregion
}
