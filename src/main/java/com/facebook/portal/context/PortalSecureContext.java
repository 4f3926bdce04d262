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
 * This class contains static wrapper functions that make the following actions secure:
 *
 * <ul>
 *   <li>starting services
 *   <li>starting activities
 *   <li>sending broadcasts
 *   <li>binding to services
 *   <li>getting content providers
 *   <li>dynamically registering for broadcasts
 * </ul>
 *
 * The call signature of these methods match the non-secure versions in Android (e.g., {@link
 * Context#startService(Intent)}). Thus, they can be used as drop-in replacements.
 */
public class PortalSecureContext {
  /**
   * Created lazily by get(). It stays null only until the first call to any static method of this
   * class.
   */
  @Nullable private static PortalSecureContext sPortalContextInstance = null;

  /**
   * Every public wrapper forwards to this object, so replacing it changes the behaviour of all of
   * them at once. A new instance always starts with the default PortalContextHelper.
   */
  private IPortalContextHelper mPortalContextHelper;

  /**
   * Synchronized so that concurrent first callers create only one instance. A later reset() still
   * replaces that instance.
   */
  static synchronized PortalSecureContext get() {
    if (sPortalContextInstance == null) {
      reset();
    }
    return sPortalContextInstance;
  }

  /**
   * Replaces the instance unconditionally and does not take the lock that get() holds. Any helper
   * installed with setPortalContextHelper is dropped, and the default PortalContextHelper is back
   * in effect for every later call.
   */
  static void reset() {
    sPortalContextInstance = new PortalSecureContext();
  }

  /**
   * Package-private. Code outside this package reaches the instance only through the static
   * methods, which all go through get().
   */
  PortalSecureContext() {
    mPortalContextHelper = new PortalContextHelper();
  }

  /**
   * Goes through get(), so calling this first also creates the instance. The argument is not
   * null-checked. If it is null, every later wrapper throws NullPointerException when it calls
   * into the helper. The helper stays installed until reset() runs.
   */
  public static void setPortalContextHelper(IPortalContextHelper portalContextHelper) {
    get().mPortalContextHelper = portalContextHelper;
  }

  /**
   * Looked up again on every wrapper call. A helper swapped in later therefore applies to the next
   * call, not to calls already in progress.
   */
  static IPortalContextHelper getHelper() {
    return get().mPortalContextHelper;
  }

  /**
   * Use this method to identify and start an internal service of the calling app.
   *
   * @param context Context for the calling application.
   * @param serviceIntent Intent for starting the internal service.
   * @return The ComponentName of the service that will be started, or null if no valid candidate
   *     was found. <b>Note:</b> This behavior differs from {@link Context#startService(Intent)},
   *     which throws {@link SecurityException} when the target service is not exported.
   */
  @Nullable
  public static ComponentName startInternalService(Context context, Intent serviceIntent) {
    // Only forwards the call. The null return for "no valid candidate" is decided by the installed
    // helper, not by this class.
    return getHelper().startInternalService(context, serviceIntent);
  }

  /**
   * Use this method to identify and start a service in a Portal app.
   *
   * @param context Context for the calling application.
   * @param serviceIntent Intent for starting the Portal service.
   * @return The ComponentName of the service that will be started, or null if no valid candidate
   *     was found. <b>Note:</b> This behavior differs from {@link Context#startService(Intent)},
   *     which throws {@link SecurityException} when the target service is not exported.
   */
  @Nullable
  public static ComponentName startPortalService(Context context, Intent serviceIntent) {
    // Same contract as startInternalService, handed to the helper's Portal variant. The null
    // return again comes from the helper.
    return getHelper().startPortalService(context, serviceIntent);
  }

  /**
   * Use this method to identify and start a service in a third-party app.
   *
   * @param context Context for the calling application.
   * @param serviceIntent Intent for starting the third-party service.
   * @return The ComponentName of the service that will be started, or null if no valid candidate
   *     was found. <b>Note:</b> This behavior differs from {@link Context#startService(Intent)},
   *     which throws {@link SecurityException} when the target service is not exported.
   */
  @Nullable
  public static ComponentName startThirdPartyService(Context context, Intent serviceIntent) {
    // Same contract as startInternalService, handed to the helper's third-party variant. Nothing
    // is checked here before delegating.
    return getHelper().startThirdPartyService(context, serviceIntent);
  }

  /**
   * Use this method to identify and start an internal service of the calling app.
   *
   * @param context Context for the calling application.
   * @param serviceIntent Intent for starting the internal service.
   * @return The ComponentName of the service that will be started, or null if no valid candidate
   *     was found. <b>Note:</b> This behavior differs from {@link Context#startService(Intent)},
   *     which throws {@link SecurityException} when the target service is not exported.
   */
  @Nullable
  public static ComponentName startInternalForegroundService(
      Context context, Intent serviceIntent) {
    // Foreground counterpart of startInternalService. Both the returned name and the
    // null-on-failure rule come from the helper.
    return getHelper().startInternalForegroundService(context, serviceIntent);
  }

  /**
   * Use this method to identify and start a service in a Portal app.
   *
   * @param context Context for the calling application.
   * @param serviceIntent Intent for starting the Portal service.
   * @return The ComponentName of the service that will be started, or null if no valid candidate
   *     was found. <b>Note:</b> This behavior differs from {@link Context#startService(Intent)},
   *     which throws {@link SecurityException} when the target service is not exported.
   */
  @Nullable
  public static ComponentName startPortalForegroundService(Context context, Intent serviceIntent) {
    // Foreground counterpart of startPortalService. It uses the same helper and the same
    // null-on-failure rule.
    return getHelper().startPortalForegroundService(context, serviceIntent);
  }

  /**
   * Use this method to identify and start a service in a third-party app.
   *
   * @param context Context for the calling application.
   * @param serviceIntent Intent for starting the third-party service.
   * @return The ComponentName of the service that will be started, or null if no valid candidate
   *     was found. <b>Note:</b> This behavior differs from {@link Context#startService(Intent)},
   *     which throws {@link SecurityException} when the target service is not exported.
   */
  @Nullable
  public static ComponentName startThirdPartyForegroundService(
      Context context, Intent serviceIntent) {
    // Foreground counterpart of startThirdPartyService. It uses the same helper and the same
    // null-on-failure rule.
    return getHelper().startThirdPartyForegroundService(context, serviceIntent);
  }

  /**
   * Use this method to identify and stop a service in a Portal app.
   *
   * @param context Context for the calling application.
   * @param serviceIntent Intent for stopping the Portal service.
   * @return Returns true if the service has been stopped, and false if the service does not exist
   *     or can't be stopped. <b>Note:</b> This behavior differs from {@link
   *     Context#stopService(Intent)}, which returns true when a valid candidate is found, regardless
   *     of whether or not the service is actually stopped. Similarly, {@link
   *     Context#stopService(Intent)} throws {@link SecurityException} when the target service is
   *     not exported.
   */
  public static boolean stopPortalService(Context context, Intent serviceIntent) {
    // This class has no internal or third-party stop wrapper. Only Portal services can be stopped
    // through it, and the result is whatever the helper reports.
    return getHelper().stopPortalService(context, serviceIntent);
  }

  /**
   * Start an activity of the calling app.
   *
   * @param context Context for the calling application.
   * @param activityIntent Intent for starting an internal activity.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startInternalActivity(Context context, Intent activityIntent) {
    // Passes null options, so this overload and the three-argument one reach the same helper
    // method.
    return getHelper().startInternalActivity(context, activityIntent, null);
  }

  /**
   * Start an activity of the calling app with an options bundle.
   *
   * @param context Context for the calling application.
   * @param activityIntent Intent for starting an internal activity.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startInternalActivity(
      Context context, Intent activityIntent, @Nullable Bundle options) {
    // A null options bundle is forwarded unchanged. The helper decides how to treat it.
    return getHelper().startInternalActivity(context, activityIntent, options);
  }

  /**
   * Start an activity of a Portal app.
   *
   * @param context Context for the calling application.
   * @param activityIntent Intent for starting a Portal activity.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startPortalActivity(Context context, Intent activityIntent) {
    // Passes null options, so both Portal overloads end in the same helper method.
    return getHelper().startPortalActivity(context, activityIntent, null);
  }

  /**
   * Start an activity of a Portal app with an options bundle.
   *
   * @param context Context for the calling application.
   * @param activityIntent Intent for starting a Portal activity.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startPortalActivity(
      Context context, Intent activityIntent, @Nullable Bundle options) {
    // Options are forwarded unchanged, including null.
    return getHelper().startPortalActivity(context, activityIntent, options);
  }

  /**
   * Start an activity of a third-party app.
   *
   * @param context Context for the calling application.
   * @param activityIntent Intent for starting a third-party activity.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startThirdPartyActivity(Context context, Intent activityIntent) {
    // Passes null options, so both third-party overloads end in the same helper method.
    return getHelper().startThirdPartyActivity(context, activityIntent, null);
  }

  /**
   * Start an activity of a third-party app with an options bundle.
   *
   * @param context Context for the calling application.
   * @param activityIntent Intent for starting a third-party activity.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startThirdPartyActivity(
      Context context, Intent activityIntent, @Nullable Bundle options) {
    // Options are forwarded unchanged, including null.
    return getHelper().startThirdPartyActivity(context, activityIntent, options);
  }

  /**
   * Start an activity of the calling app and receive a result through {@link
   * Activity#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromActivity Context for the calling application.
   * @param internalActivityIntent Intent for starting an internal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startInternalActivityForResult(
      Activity fromActivity, Intent internalActivityIntent, int requestCode) {
    // Calls this class's four-argument overload rather than the helper. The helper only ever sees
    // the form with options, and any change to that overload affects both entry points.
    return startInternalActivityForResult(
        fromActivity, internalActivityIntent, requestCode, /* options */ null);
  }

  /**
   * Start an activity of the calling app with an options bundle and receive a result through {@link
   * Activity#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromActivity Context for the calling application.
   * @param internalActivityIntent Intent for starting an internal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startInternalActivityForResult(
      Activity fromActivity,
      Intent internalActivityIntent,
      int requestCode,
      @Nullable Bundle options) {
    // requestCode is passed through without a check here. The "must be > 0" rule is left to the
    // helper.
    return getHelper()
        .startInternalActivityForResult(fromActivity, internalActivityIntent, requestCode, options);
  }

  /**
   * Start an activity of the calling app and receive a result through {@link
   * Fragment#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromFragment Fragment where this activity is being started.
   * @param internalActivityIntent Intent for starting an internal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startInternalActivityForResult(
      Fragment fromFragment, Intent internalActivityIntent, int requestCode) {
    // Calls this class's four-argument Fragment overload, so both Fragment entry points share one
    // path to the helper.
    return startInternalActivityForResult(
        fromFragment, internalActivityIntent, requestCode, /* options */ null);
  }

  /**
   * Start an activity of the calling app with an options bundle and receive a result through {@link
   * Fragment#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromFragment Fragment where this activity is being started.
   * @param internalActivityIntent Intent for starting an internal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startInternalActivityForResult(
      Fragment fromFragment,
      Intent internalActivityIntent,
      int requestCode,
      @Nullable Bundle options) {
    // The Fragment is forwarded rather than its Activity, so the helper can route the result to
    // Fragment#onActivityResult. requestCode is not checked here.
    return getHelper()
        .startInternalActivityForResult(fromFragment, internalActivityIntent, requestCode, options);
  }

  /**
   * Start an activity of a Portal app and receive a result through {@link
   * Activity#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromActivity Context for the calling application.
   * @param portalActivityIntent Intent for starting a Portal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startPortalActivityForResult(
      Activity fromActivity, Intent portalActivityIntent, int requestCode) {
    // Calls this class's four-argument overload, so both Activity entry points share one path to
    // the helper.
    return startPortalActivityForResult(
        fromActivity, portalActivityIntent, requestCode, /* options */ null);
  }

  /**
   * Start an activity of a Portal app and receive a result through {@link
   * Activity#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromActivity Context for the calling application.
   * @param portalActivityIntent Intent for starting a Portal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startPortalActivityForResult(
      Activity fromActivity,
      Intent portalActivityIntent,
      int requestCode,
      @Nullable Bundle options) {
    // requestCode and options are forwarded unchecked to the helper's Portal variant.
    return getHelper()
        .startPortalActivityForResult(fromActivity, portalActivityIntent, requestCode, options);
  }

  /**
   * Start an activity of a Portal app and receive a result through {@link
   * Fragment#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromFragment Fragment where this activity is being started.
   * @param portalActivityIntent Intent for starting a Portal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startPortalActivityForResult(
      Fragment fromFragment, Intent portalActivityIntent, int requestCode) {
    // Calls this class's four-argument Fragment overload with null options.
    return startPortalActivityForResult(
        fromFragment, portalActivityIntent, requestCode, /* options */ null);
  }

  /**
   * Start an activity of a Portal app and receive a result through {@link
   * Fragment#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromFragment Fragment where this activity is being started.
   * @param portalActivityIntent Intent for starting a Portal activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startPortalActivityForResult(
      Fragment fromFragment,
      Intent portalActivityIntent,
      int requestCode,
      @Nullable Bundle options) {
    // The Fragment is forwarded as is. requestCode is not checked here.
    return getHelper()
        .startPortalActivityForResult(fromFragment, portalActivityIntent, requestCode, options);
  }

  /**
   * Start an activity of a third-party app and receive a result through {@link
   * Activity#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromActivity Context for the calling application.
   * @param thirdPartyActivityIntent Intent for starting a third-party activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startThirdPartyActivityForResult(
      Activity fromActivity, Intent thirdPartyActivityIntent, int requestCode) {
    // Calls this class's four-argument overload, so both Activity entry points share one path to
    // the helper.
    return startThirdPartyActivityForResult(
        fromActivity, thirdPartyActivityIntent, requestCode, /* options */ null);
  }

  /**
   * Start an activity of a third-party app with an options bundle and receive a result through
   * {@link Activity#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromActivity Context for the calling application.
   * @param thirdPartyActivityIntent Intent for starting a third-party activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startThirdPartyActivityForResult(
      Activity fromActivity,
      Intent thirdPartyActivityIntent,
      int requestCode,
      @Nullable Bundle options) {
    // requestCode and options are forwarded unchecked to the helper's third-party variant.
    return getHelper()
        .startThirdPartyActivityForResult(
            fromActivity, thirdPartyActivityIntent, requestCode, options);
  }

  /**
   * Start an activity of a third-party app and receive a result through {@link
   * Fragment#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromFragment Fragment where this activity is being started.
   * @param thirdPartyActivityIntent Intent for starting a third-party activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startThirdPartyActivityForResult(
      Fragment fromFragment, Intent thirdPartyActivityIntent, int requestCode) {
    // Calls this class's four-argument Fragment overload with null options.
    return startThirdPartyActivityForResult(
        fromFragment, thirdPartyActivityIntent, requestCode, /* options */ null);
  }

  /**
   * Start an activity of a third-party app with an options bundle and receive a result through
   * {@link Fragment#onActivityResult(int, int, Intent)}. Start the activity and pass the {@code
   * requestCode} into setResult() to track the callback.
   *
   * @param fromFragment Fragment where this activity is being started.
   * @param thirdPartyActivityIntent Intent for starting a third-party activity.
   * @param requestCode For starting the result activity and tracking the callback. You can pass
   *     this into setResult() to tag the result and receive the callback above. Must be > 0.
   * @param options Bundle with the options.
   * @return True if the activity is started, false otherwise.
   */
  public static boolean startThirdPartyActivityForResult(
      Fragment fromFragment,
      Intent thirdPartyActivityIntent,
      int requestCode,
      @Nullable Bundle options) {
    // The Fragment is forwarded as is. requestCode is not checked here.
    return getHelper()
        .startThirdPartyActivityForResult(
            fromFragment, thirdPartyActivityIntent, requestCode, options);
  }

  /**
   * Send a broadcast to a receiver inside the calling application.
   *
   * @param context Context for the calling application.
   * @param internalIntent Intent for the internal receiver.
   * @return True if a valid receiver was found, false otherwise.
   */
  public static boolean sendInternalBroadcast(Context context, Intent internalIntent) {
    // Goes through this class's three-argument overload. The two-argument Portal and third-party
    // versions instead call the helper directly.
    return sendInternalBroadcast(context, internalIntent, /* receiverPermission */ null);
  }

  /**
   * Send a broadcast with a receiver permission to a receiver inside the calling application.
   *
   * @param context Context for the calling application.
   * @param internalIntent Intent for the internal receiver.
   * @param receiverPermission An optional permission to provide as the receiver permission.
   * @return True if a valid receiver was found, false otherwise.
   */
  public static boolean sendInternalBroadcast(
      Context context, Intent internalIntent, @Nullable String receiverPermission) {
    // A null receiverPermission is forwarded as is. The helper decides whether null means no
    // restriction.
    return getHelper().sendInternalBroadcast(context, internalIntent, receiverPermission);
  }

  /**
   * Send a broadcast to a receiver inside a Portal app.
   *
   * @param context Context for the calling application.
   * @param portalIntent Intent for the Portal receiver.
   * @return True if a valid receiver was found, false otherwise.
   */
  public static boolean sendPortalBroadcast(Context context, Intent portalIntent) {
    // Calls the helper directly with a null permission, not through the three-argument overload.
    // Keep both paths in step if either one changes.
    return getHelper().sendPortalBroadcast(context, portalIntent, /* receiverPermission */ null);
  }

  /**
   * Send a broadcast with a receiver permission to a receiver inside a Portal app.
   *
   * @param context Context for the calling application.
   * @param portalIntent Intent for the Portal receiver.
   * @param receiverPermission An optional permission to provide as the receiver permission.
   * @return True if a valid receiver was found, false otherwise.
   */
  public static boolean sendPortalBroadcast(
      Context context, Intent portalIntent, @Nullable String receiverPermission) {
    // receiverPermission is forwarded unchanged, including null.
    return getHelper().sendPortalBroadcast(context, portalIntent, receiverPermission);
  }

  /**
   * Send a broadcast to a receiver inside a third-party app.
   *
   * @param context Context for the calling application.
   * @param thirdPartyIntent Intent for the third-party receiver.
   * @return True if a valid receiver was found, false otherwise.
   */
  public static boolean sendThirdPartyBroadcast(Context context, Intent thirdPartyIntent) {
    // Calls the helper directly with a null permission, not through the three-argument overload.
    return getHelper()
        .sendThirdPartyBroadcast(context, thirdPartyIntent, /* receiverPermission */ null);
  }

  /**
   * Send a broadcast with a receiver permission to a receiver inside a third party app.
   *
   * @param context Context for the calling application.
   * @param thirdPartyIntent Intent for the third-party receiver.
   * @param receiverPermission An optional permission to provide as the receiver permission.
   * @return True if a valid receiver was found, false otherwise.
   */
  public static boolean sendThirdPartyBroadcast(
      Context context, Intent thirdPartyIntent, @Nullable String receiverPermission) {
    // receiverPermission is forwarded unchanged, including null.
    return getHelper().sendThirdPartyBroadcast(context, thirdPartyIntent, receiverPermission);
  }

  /**
   * Send a broadcast to the calling app and receive an update or the final merged result if the
   * broadcast went through multiple receivers.
   *
   * @param context Context for the calling application.
   * @param internalIntent Intent for the internal receiver.
   * @param receiverPermission An optional permission to provide as the receiver permission.
   * @param intermediateReceiver Receiver for intermediate results. If the broadcast is sent to a
   *     single receiver, only the final result will be sent. If there are multiple receivers, they
   *     will be sending intermediate results along the way as they merge updates. Pass in null to
   *     receive only the final result or register your own intermediate receiver in the manifest.
   * @param intermediateReceiverHandler Handler for intermediate receiver. Pass in null to run the
   *     receiver on the main thread.
   * @param initialCode An initial result code to get the merge started, which will be updated later
   *     once the intermediate or final result is provided.
   * @param initialData An initial data string to get the merge started.
   * @param initialExtras An initial Bundle to get the merge started.
   */
  public static void sendInternalOrderedBroadcast(
      Context context,
      Intent internalIntent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver intermediateReceiver,
      @Nullable Handler intermediateReceiverHandler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras) {
    // There is no return value, so this wrapper gives no sign of whether any receiver matched.
    // Outcomes reach the caller only through the receivers.
    getHelper()
        .sendInternalOrderedBroadcast(
            context,
            internalIntent,
            receiverPermission,
            intermediateReceiver,
            intermediateReceiverHandler,
            initialCode,
            initialData,
            initialExtras);
  }

  /**
   * Send a broadcast to a Portal app and receive an update or the final merged result if the
   * broadcast went through multiple receivers.
   *
   * @param context Context for the calling application.
   * @param portalIntent Intent for the Portal receiver.
   * @param receiverPermission An optional permission to provide as the receiver permission.
   * @param intermediateReceiver Receiver for intermediate results. If the broadcast is sent to a
   *     single receiver, only the final result will be sent. If there are multiple receivers, they
   *     will be sending intermediate results along the way as they merge updates. Pass in null to
   *     receive only the final result or register your own intermediate receiver in the manifest.
   * @param intermediateReceiverHandler Handler for intermediate receiver. Pass in null to run the
   *     receiver on the main thread.
   * @param initialCode An initial result code to get the merge started, which will be updated later
   *     once the intermediate or final result is provided.
   * @param initialData An initial data string to get the merge started.
   * @param initialExtras An initial Bundle to get the merge started.
   */
  public static void sendPortalOrderedBroadcast(
      Context context,
      Intent portalIntent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver intermediateReceiver,
      @Nullable Handler intermediateReceiverHandler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras) {
    // There is no return value. Results reach the caller only through intermediateReceiver or
    // receivers registered elsewhere.
    getHelper()
        .sendPortalOrderedBroadcast(
            context,
            portalIntent,
            receiverPermission,
            intermediateReceiver,
            intermediateReceiverHandler,
            initialCode,
            initialData,
            initialExtras);
  }

  /**
   * Send a broadcast to a third-party app and receive an update or the final merged result if the
   * broadcast went through multiple receivers.
   *
   * @param context Context for the calling application.
   * @param thirdPartyIntent Intent for the third-party receiver.
   * @param receiverPermission An optional permission to provide as the receiver permission.
   * @param intermediateReceiver Receiver for intermediate results. If the broadcast is sent to a
   *     single receiver, only the final result will be sent. If there are multiple receivers, they
   *     will be sending intermediate results along the way as they merge updates. Pass in null to
   *     receive only the final result or register your own intermediate receiver in the manifest.
   * @param intermediateReceiverHandler Handler for intermediate receiver. Pass in null to run the
   *     receiver on the main thread.
   * @param initialCode An initial result code to get the merge started, which will be updated later
   *     once the intermediate or final result is provided.
   * @param initialData An initial data string to get the merge started.
   * @param initialExtras An initial Bundle to get the merge started.
   */
  public static void sendThirdPartyOrderedBroadcast(
      Context context,
      Intent thirdPartyIntent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver intermediateReceiver,
      @Nullable Handler intermediateReceiverHandler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras) {
    // There is no return value. Results reach the caller only through intermediateReceiver or
    // receivers registered elsewhere.
    getHelper()
        .sendThirdPartyOrderedBroadcast(
            context,
            thirdPartyIntent,
            receiverPermission,
            intermediateReceiver,
            intermediateReceiverHandler,
            initialCode,
            initialData,
            initialExtras);
  }

  /**
   * Perform an internal service bind operation.
   *
   * @param context Context for the calling application.
   * @param internalIntent Intent for the internal service. Either the component or the package of
   *     the intent must be set.
   * @param connection Receives information as the service is started and stopped. This must be
   *     non-null.
   * @param flags Operation options for the binding. It is recommended that you always use Context.
   *     BIND_AUTO_CREATE unless you have a reason to avoid having the service continue running
   *     after its clients are gone. Must be greater than 0.
   * @return True if the system is in the process of bringing up a service that your client has
   *     permission to bind to; false if the system couldn't find the service or if your client
   *     doesn't have permission to bind to it. If this value is true, you should eventually call
   *     {@link Context#unbindService(ServiceConnection)} once to release the connection.
   * @see Context#bindService(Intent, ServiceConnection, int)
   */
  public static boolean bindInternalService(
      Context context, Intent internalIntent, ServiceConnection connection, int flags) {
    // connection and flags are not checked here. The "non-null" and "greater than 0" rules must be
    // kept by callers or enforced by the helper.
    return getHelper().bindInternalService(context, internalIntent, connection, flags);
  }

  /**
   * Perform a Portal service bind operation.
   *
   * @param context Context for the calling application.
   * @param portalIntent Intent for the Portal service. Either the component or the package of the
   *     intent must be set.
   * @param connection Receives information as the service is started and stopped. This must be
   *     non-null.
   * @param flags Operation options for the binding. It is recommended that you always use Context.
   *     BIND_AUTO_CREATE unless you have a reason to avoid having the service continue running
   *     after its clients are gone. Must be greater than 0.
   * @return True if the system is in the process of bringing up a service that your client has
   *     permission to bind to; false if the system couldn't find the service or if your client
   *     doesn't have permission to bind to it. If this value is true, you should eventually call
   *     {@link Context#unbindService(ServiceConnection)} once to release the connection.
   * @see Context#bindService(Intent, ServiceConnection, int)
   */
  public static boolean bindPortalService(
      Context context, Intent portalIntent, ServiceConnection connection, int flags) {
    // Neither connection nor flags is validated before delegating. A true result still needs a
    // matching unbindService call.
    return getHelper().bindPortalService(context, portalIntent, connection, flags);
  }

  /**
   * Perform a third-party service bind operation.
   *
   * @param context Context for the calling application.
   * @param thirdPartyIntent Intent for the third-party service. Either the component or the package
   *     of the intent must be set.
   * @param connection Receives information as the service is started and stopped. This must be
   *     non-null.
   * @param flags Operation options for the binding. It is recommended that you always use Context.
   *     BIND_AUTO_CREATE unless you have a reason to avoid having the service continue running
   *     after its clients are gone. Must be greater than 0.
   * @return True if the system is in the process of bringing up a service that your client has
   *     permission to bind to; false if the system couldn't find the service or if your client
   *     doesn't have permission to bind to it. If this value is true, you should eventually call
   *     {@link Context#unbindService(ServiceConnection)} once to release the connection.
   * @see Context#bindService(Intent, ServiceConnection, int)
   */
  public static boolean bindThirdPartyService(
      Context context, Intent thirdPartyIntent, ServiceConnection connection, int flags) {
    // Neither connection nor flags is validated before delegating. A true result still needs a
    // matching unbindService call.
    return getHelper().bindThirdPartyService(context, thirdPartyIntent, connection, flags);
  }

  /**
   * Get the internal content provider for the calling application.
   *
   * @param context Context for the calling application.
   * @param internalProvider URI requested from the internal content provider.
   * @return The ContentProviderClient.
   */
  @Nullable
  public static ContentProviderClient getInternalContentProviderClient(
      Context context, Uri internalProvider) {
    // May return null, so callers must check the result. A returned client should be closed when
    // no longer needed.
    return getHelper().getInternalContentProviderClient(context, internalProvider);
  }

  /**
   * Get the Portal content provider.
   *
   * @param context Context for the calling application.
   * @param portalProvider URI requested from the Portal provider.
   * @return The ContentProviderClient.
   */
  @Nullable
  public static ContentProviderClient getPortalContentProviderClient(
      Context context, Uri portalProvider) {
    // May return null. A returned client should be closed when no longer needed.
    return getHelper().getPortalContentProviderClient(context, portalProvider);
  }

  /**
   * Get the third-party content provider.
   *
   * @param context Context for the calling application.
   * @param thirdPartyProvider URI requested from the third-party provider.
   * @return The ContentProviderClient.
   */
  @Nullable
  public static ContentProviderClient getThirdPartyContentProviderClient(
      Context context, Uri thirdPartyProvider) {
    // May return null. A returned client should be closed when no longer needed.
    return getHelper().getThirdPartyContentProviderClient(context, thirdPartyProvider);
  }

  /**
   * Register an internal receiver for the calling application.
   *
   * @param context Context for the calling application.
   * @param receiver The BroadcastReceiver to handle the broadcast.
   * @param filter Selects the Intent broadcasts to be received. Note that the intent must be
   *     explicitly scoped with the package name of the calling app.
   * @param broadcastPermission A permission that broadcasters must hold to send an Intent to this
   *     receiver. If {@code null}, Intents will not be restricted by permission.
   * @param serviceHandler Handler on which this BroadcastReceiver will be run. If {@code null}, the
   *     main thread of the process will be used.
   */
  public static void registerInternalReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String broadcastPermission,
      @Nullable Handler serviceHandler) {
    // The permission and handler come in the same order as Context#registerReceiver, so existing
    // arguments can be passed unchanged.
    getHelper()
        .registerInternalReceiver(
            context, receiver, filter, broadcastPermission, serviceHandler);
  }

  /**
   * Register a Portal receiver.
   *
   * @param context Context for the calling application.
   * @param receiver The BroadcastReceiver to handle the broadcast.
   * @param filter Selects the Intent broadcasts to be received. Note that the intent must be
   *     explicitly scoped with the Portal package.
   * @param broadcastPermission A permission that broadcasters must hold to send an Intent to this
   *     receiver. If {@code null}, Intents will not be restricted by permission.
   * @param serviceHandler Handler on which this BroadcastReceiver will be run. If {@code null}, the
   *     main thread of the process will be used.
   */
  public static void registerPortalReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String broadcastPermission,
      @Nullable Handler serviceHandler) {
    // The permission and handler come in the same order as Context#registerReceiver. Null values
    // are forwarded as is.
    getHelper()
        .registerPortalReceiver(
            context, receiver, filter, broadcastPermission, serviceHandler);
  }

  /**
   * Register a third-party receiver.
   *
   * @param context Context for the calling application.
   * @param receiver The BroadcastReceiver to handle the broadcast.
   * @param filter Selects the Intent broadcasts to be received. Note that the intent must be
   *     explicitly scoped with the package name of the third-party app.
   * @param broadcastPermission A permission that broadcasters must hold to send an Intent to this
   *     receiver. If {@code null}, Intents will not be restricted by permission.
   * @param serviceHandler Handler on which this BroadcastReceiver will be run. If {@code null}, the
   *     main thread of the process will be used.
   */
  public static void registerThirdPartyReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String broadcastPermission,
      @Nullable Handler serviceHandler) {
    // The permission and handler come in the same order as Context#registerReceiver. Null values
    // are forwarded as is.
    getHelper()
        .registerThirdPartyReceiver(
            context, receiver, filter, broadcastPermission, serviceHandler);
  }

  /**
   * Unregister a receiver for the calling application.
   *
   * @param context Context for the calling application.
   * @param receiver The BroadcastReceiver to unregister.
   */
  public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
    // One method serves receivers registered through all three register wrappers.
    getHelper().unregisterReceiver(context, receiver);
  }

  /**
   * Create a receiver for the Portal app.
   *
   * @param action The action you will be checking for in {@link
   *     IPortalContextHelper.BroadcastReceiverAction#run(Intent)}
   * @param listener The listener which will be run when receiving a broadcast.
   */
  public static BroadcastReceiver createBroadcastReceiver(
      String action, IPortalContextHelper.BroadcastReceiverAction listener) {
    // Despite the generic name, this always asks the helper for its Portal receiver. This class
    // has no internal or third-party variant.
    return getHelper().createPortalBroadcastReceiver(action, listener);
  }
}
