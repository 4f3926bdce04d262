/*
 * Routes Android service, activity, broadcast, binding, receiver and content-provider calls
 * through one object, so each call site picks a checked or an unchecked path. The Portal service,
 * activity, binding and broadcast-sending methods first pass the intent to the single AppVerifier
 * built in the constructor and launch only what it returns. A null intent or an empty list from
 * the verifier ends the call with a log line and a null, false or no-op result. The Internal and
 * ThirdParty methods log a warning and hand their arguments straight to Context, Activity or
 * Fragment. Apart from the verifier, the helper holds no state of its own.
 */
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.facebook.portal.secure.AppVerifier;

import java.util.List;

/**
 * Default {@link IPortalContextHelper}. The Portal service, activity and broadcast methods verify
 * their intents through {@link AppVerifier}; the other methods are a plain proxy of {@link
 * Context}.
 */
public class PortalContextHelper implements IPortalContextHelper {
  /**
   * Resolves to "PortalContextHelper", so every log line from this class can be filtered under one
   * tag.
   */
  private static final String TAG = PortalContextHelper.class.getSimpleName();
  /**
   * One verifier per helper, created in the constructor and shared by every method that verifies.
   */
  private final AppVerifier mAppVerifier;

  public PortalContextHelper() {
    mAppVerifier = new AppVerifier();
  }

  @Override
  public ComponentName startPortalService(Context context, Intent intent) {
    // The verifier returns an intent to use or null, and only the returned intent is started, not
    // the argument.
    Intent appVerifiedIntent = mAppVerifier.getValidServiceIntent(context, intent);
    if (appVerifiedIntent != null) {
      return context.startService(appVerifiedIntent);
    }
    Log.e(TAG, "Blocked launching of invalid service from PortalContextHelper");
    // Returning null here matches what startService returns when no service is found, so a caller
    // can tell a block from a missing service only through the log.
    return null;
  }

  @Nullable
  @Override
  public ComponentName startThirdPartyService(Context context, Intent intent) {
    Log.w(TAG, "Executing startThirdPartyService on insecure PortalContextHelper");
    return context.startService(intent);
  }

  @Nullable
  @Override
  public ComponentName startInternalForegroundService(Context context, Intent intent) {
    Log.w(TAG, "Executing startInternalForegroundService on insecure PortalContextHelper");
    // startForegroundService exists only from API 26; on older releases startService is the only
    // way to launch the service.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return context.startForegroundService(intent);
    } else {
      return context.startService(intent);
    }
  }

  @RequiresApi(api = Build.VERSION_CODES.O)
  @Override
  @Nullable
  public ComponentName startPortalForegroundService(Context context, Intent intent) {
    // Verification runs before the version check, so both branches start the verified intent.
    Intent appVerifiedIntent = mAppVerifier.getValidServiceIntent(context, intent);
    if (appVerifiedIntent != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        return context.startForegroundService(appVerifiedIntent);
      } else {
        return context.startService(appVerifiedIntent);
      }
    }
    Log.e(TAG, "Blocked launching of invalid service from PortalContextHelper");
    return null;
  }

  @Nullable
  @Override
  public ComponentName startThirdPartyForegroundService(Context context, Intent intent) {
    Log.w(TAG, "Executing startThirdPartyForegroundService on insecure PortalContextHelper");
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return context.startForegroundService(intent);
    } else {
      return context.startService(intent);
    }
  }

  @Override
  public boolean stopPortalService(Context context, Intent intent) {
    // Stopping goes through the same service check as starting, so an intent the verifier rejects
    // can be neither started nor stopped here.
    Intent appVerifiedIntent = mAppVerifier.getValidServiceIntent(context, intent);
    if (appVerifiedIntent != null) {
      return context.stopService(appVerifiedIntent);
    }
    Log.e(TAG, "Blocked stopping of invalid service from PortalContextHelper");
    return false;
  }

  @Override
  public boolean startPortalActivity(
      final Context context, final Intent intent, final @Nullable Bundle options) {
    Intent appVerifiedIntent = mAppVerifier.getValidActivityIntent(context, intent);
    if (appVerifiedIntent != null) {
      context.startActivity(appVerifiedIntent, options);
      // True means only that startActivity returned; whether the target activity actually runs is
      // not reflected.
      return true;
    }
    Log.e(TAG, "Blocked launching of invalid activity from PortalContextHelper");
    return false;
  }

  @Override
  public boolean startThirdPartyActivity(Context context, Intent intent, @Nullable Bundle options) {
    Log.w(TAG, "Executing startThirdPartyActivity on insecure PortalContextHelper");
    context.startActivity(intent, options);
    return true;
  }

  @Override
  public boolean startInternalActivityForResult(
      final Activity activity, final Intent intent, int code, final @Nullable Bundle options) {
    Log.w(TAG, "Executing startInternalActivityForResult on insecure PortalContextHelper");
    // The request code is handed back unchanged to this activity's onActivityResult, which is how
    // the caller matches the result to this launch.
    activity.startActivityForResult(intent, code, options);
    return true;
  }

  @Override
  public boolean startInternalActivityForResult(
      Fragment fragment, Intent intent, int code, @Nullable Bundle options) {
    Log.w(TAG, "Executing startInternalActivityForResult on insecure PortalContextHelper");
    fragment.startActivityForResult(intent, code, options);
    return true;
  }

  @Override
  public boolean startPortalActivityForResult(
      final Activity activity, final Intent intent, int code, final @Nullable Bundle options) {
    // The launching Activity doubles as the Context for verification.
    Intent appVerifiedIntent = mAppVerifier.getValidActivityIntent(activity, intent);
    if (appVerifiedIntent != null) {
      activity.startActivityForResult(appVerifiedIntent, code, options);
      return true;
    }
    Log.e(TAG, "Blocked launching of invalid activity from PortalContextHelper");
    return false;
  }

  @Override
  public boolean startPortalActivityForResult(
      final Fragment fragment, final Intent intent, int code, final @Nullable Bundle options) {
    // Verification runs against the fragment's host context, while the result is delivered back to
    // the fragment itself.
    Intent appVerifiedIntent = mAppVerifier.getValidActivityIntent(fragment.getContext(), intent);
    if (appVerifiedIntent != null) {
      fragment.startActivityForResult(appVerifiedIntent, code, options);
      return true;
    }
    Log.e(TAG, "Blocked launching of invalid activity from PortalContextHelper");
    return false;
  }

  @Override
  public boolean startThirdPartyActivityForResult(
      Activity activity, Intent intent, int code, @Nullable Bundle options) {
    Log.w(TAG, "Executing startThirdPartyActivityForResult on insecure PortalContextHelper");
    activity.startActivityForResult(intent, code, options);
    return true;
  }

  @Override
  public boolean startThirdPartyActivityForResult(
      Fragment fragment, Intent intent, int code, @Nullable Bundle options) {
    Log.w(TAG, "Executing startThirdPartyActivityForResult on insecure PortalContextHelper");
    fragment.startActivityForResult(intent, code, options);
    return true;
  }

  @Override
  public boolean sendInternalBroadcast(Context context, Intent intent, @Nullable String permission) {
    Log.w(TAG, "Executing sendInternalBroadcast on insecure PortalContextHelper");
    context.sendBroadcast(intent, permission);
    return true;
  }

  @Override
  public BroadcastReceiver createPortalBroadcastReceiver(
      String intentAction, final BroadcastReceiverAction action) {
    Log.w(TAG, "Executing createPortalBroadcastReceiver on insecure PortalContextHelper");
    // The receiver passes itself as self, so the wrapped action can, for example, unregister the
    // same instance it was called on.
    return new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        action.onReceive(context, intent, this);
      }
    };
  }

  @Override
  @Nullable
  public ComponentName startInternalService(Context context, Intent intent) {
    Log.w(TAG, "Executing startInternalService on insecure PortalContextHelper");
    return context.startService(intent);
  }

  @Override
  public boolean startInternalActivity(
      Context context, Intent intent, @Nullable Bundle options) {
    Log.w(TAG, "Executing startInternalActivity on insecure PortalContextHelper");
    context.startActivity(intent, options);
    return true;
  }

  @Override
  public boolean sendPortalBroadcast(Context context, Intent intent, @Nullable String permission) {
    // Check if the broadcast receivers are valid
    List<Intent> validBroadcastIntents = mAppVerifier.getValidatedBroadcasts(context, intent);
    // An empty list means no receiver for this intent passed verification, so nothing is sent and
    // the caller gets false.
    if (validBroadcastIntents.isEmpty()) {
      Log.e(TAG,  "Blocking sending Portal Broadcast from PortalContextHelper");
      return false;
    }

    // It may be the case that the intent is broadcasted to multiple apps.
    for (Intent validIntent : validBroadcastIntents) {
      // Each validated intent is sent as its own broadcast with the same permission. For example,
      // if two apps pass verification, two broadcasts go out, one per intent.
      context.sendBroadcast(validIntent, permission);
    }
    // Reached only when at least one validated intent was broadcast.
    return true;
  }

  @Override
  public void sendInternalOrderedBroadcast(
      Context context,
      Intent intent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver resultReceiver,
      @Nullable Handler scheduler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras) {
    // All arguments pass through in order. If resultReceiver is given, it gets the final result
    // after every ordered receiver has run, on scheduler or on the main thread when scheduler is
    // null.
    context.sendOrderedBroadcast(
        intent,
        receiverPermission,
        resultReceiver,
        scheduler,
        initialCode,
        initialData,
        initialExtras);
  }

  @Override
  public void sendPortalOrderedBroadcast(
      Context context,
      Intent intent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver resultReceiver,
      @Nullable Handler scheduler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras) {
    // Check if the broadcast receivers are valid
    List<Intent> validBroadcastIntents = mAppVerifier.getValidatedBroadcasts(context, intent);
    if (validBroadcastIntents.isEmpty()) {
      // Unlike sendPortalBroadcast, a block is logged as a warning, and the void return leaves the
      // log as the only sign that nothing was sent.
      Log.w(TAG, "Blocking sending Portal Ordered Broadcast from PortalContextHelper");
      return;
    }

    // It may be the case that the intent is broadcasted to multiple apps.
    for (Intent validIntent : validBroadcastIntents) {
      // Each validated intent is its own ordered broadcast that starts from initialCode,
      // initialData and initialExtras, so resultReceiver gets one final result per intent. With
      // two validated intents it is called twice.
      context.sendOrderedBroadcast(
          validIntent,
          receiverPermission,
          resultReceiver,
          scheduler,
          initialCode,
          initialData,
          initialExtras);
    }
  }

  @Override
  public void sendThirdPartyOrderedBroadcast(
      Context context,
      Intent intent,
      @Nullable String receiverPermission,
      @Nullable BroadcastReceiver resultReceiver,
      @Nullable Handler scheduler,
      int initialCode,
      @Nullable String initialData,
      @Nullable Bundle initialExtras) {
    // Identical pass-through to sendInternalOrderedBroadcast; the intent reaches every matching
    // receiver.
    context.sendOrderedBroadcast(
        intent,
        receiverPermission,
        resultReceiver,
        scheduler,
        initialCode,
        initialData,
        initialExtras);
  }

  @Override
  public boolean sendThirdPartyBroadcast(Context context, Intent intent, @Nullable String permission) {
    Log.w(TAG, "Executing sendThirdPartyBroadcast on insecure PortalContextHelper");
    context.sendBroadcast(intent, permission);
    return true;
  }

  @Override
  public boolean bindInternalService(
      Context context, Intent intent, ServiceConnection connection, int flags) {
    Log.w(TAG, "Executing bindInternalService on insecure PortalContextHelper");
    // True means the system is bringing up the service. The same connection must later be passed
    // to unbindService to release the binding.
    return context.bindService(intent, connection, flags);
  }

  @Override
  public boolean bindPortalService(
      Context context, Intent intent, ServiceConnection connection, int flags) {
    // Binding uses the service check, not the activity check, and connection and flags go through
    // unchanged.
    Intent appVerifiedIntent = mAppVerifier.getValidServiceIntent(context, intent);
    if (appVerifiedIntent != null) {
      return context.bindService(appVerifiedIntent, connection, flags);
    }
    Log.e(TAG, "Blocked binding to invalid service from PortalContextHelper");
    // False here looks the same to the caller as a failed bind, so there is nothing to unbind
    // afterwards.
    return false;
  }

  @Override
  public boolean bindThirdPartyService(
      Context context, Intent intent, ServiceConnection connection, int flags) {
    Log.w(TAG, "Executing bindThirdPartyService on insecure PortalContextHelper");
    return context.bindService(intent, connection, flags);
  }

  @Override
  public ContentProviderClient getInternalContentProviderClient(Context context, Uri uri) {
    Log.w(TAG, "Executing getInternalContentProviderClient on insecure PortalContextHelper");
    // The resolver returns null when no provider is registered for the URI's authority. An
    // unstable client lets the caller survive the provider process dying, and it must be closed or
    // released when done.
    return context.getContentResolver().acquireUnstableContentProviderClient(uri);
  }

  @Override
  public ContentProviderClient getPortalContentProviderClient(Context context, Uri uri) {
    Log.w(TAG, "Executing getPortalContentProviderClient on insecure PortalContextHelper");
    // Uses the same unstable acquisition as the other two provider methods, so the same null and
    // release rules apply.
    return context.getContentResolver().acquireUnstableContentProviderClient(uri);
  }

  @Override
  public ContentProviderClient getThirdPartyContentProviderClient(Context context, Uri uri) {
    Log.w(TAG, "Executing getThirdPartyContentProviderClient on insecure PortalContextHelper");
    // Returns null when no provider matches the URI, so callers must check before querying.
    return context.getContentResolver().acquireUnstableContentProviderClient(uri);
  }

  @Override
  public void registerInternalReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String permission,
      @Nullable Handler scheduler) {
    Log.w(TAG, "Executing registerInternalReceiver on insecure PortalContextHelper");
    // A null permission accepts broadcasts from any sender. A null scheduler makes onReceive run
    // on the main thread.
    context.registerReceiver(receiver, filter, permission, scheduler);
  }

  @Override
  public void registerPortalReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String permission,
      @Nullable Handler scheduler) {
    Log.w(TAG, "Executing registerPortalReceiver on PortalContextHelper");
    // Same registration call and arguments as the other two register methods, so the same
    // permission and scheduler rules hold.
    context.registerReceiver(receiver, filter, permission, scheduler);
  }

  @Override
  public void registerThirdPartyReceiver(
      Context context,
      BroadcastReceiver receiver,
      IntentFilter filter,
      @Nullable String permission,
      @Nullable Handler scheduler) {
    Log.w(TAG, "Executing registerThirdPartyReceiver on insecure PortalContextHelper");
    // The receiver stays registered until unregisterReceiver is called with the same Context it
    // was registered on.
    context.registerReceiver(receiver, filter, permission, scheduler);
  }

  @Override
  public void unregisterReceiver(Context context, BroadcastReceiver receiver) {
    Log.w(TAG, "Executing unregisterReceiver on insecure PortalContextHelper");
    // Context.unregisterReceiver throws IllegalArgumentException if the receiver is not currently
    // registered on this context, so calling this twice for one registration fails.
    context.unregisterReceiver(receiver);
  }
}
