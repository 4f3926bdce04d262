package com.facebook.portal.secure;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * This is a helper class to confirm whether an application's code has been signed with trusted
 * signatures of fb4a.
 */
public class AppVerifier {
  private static final String TAG = "AppVerifier";

  /**
   * On P and later both flags are requested. getSignature can then read signingInfo and still fall
   * back to the legacy signatures array when signingInfo is absent.
   */
  private static final int PACKAGE_MANAGER_FLAGS =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? PackageManager.GET_SIGNING_CERTIFICATES | PackageManager.GET_SIGNATURES
          : PackageManager.GET_SIGNATURES;

  private final Set<AppSignatureHash> mTrustedSignatureHashes =
      PortalFamilyTrustedSignatures.PORTAL_TRUSTED_SIGNATURES;
  private final Set<AppSignatureHash> mTrustedDebugSignatureHashes =
      PortalFamilyTrustedSignatures.PORTAL_TRUSTED_SIGNATURES_DEBUG;
  /**
   * Null until first computed. After that it is cached for the lifetime of this instance, so later
   * installs or removals of the probe packages have no effect.
   */
  @Nullable private Boolean mAllowDebugSignatures;

  @VisibleForTesting static final String ALOHA_USERS_PACKAGE_NAME = "com.facebook.alohaservices.alohausers";
  @VisibleForTesting static final String METATV_PACKAGE_NAME = "com.facebook.metatv";

  /**
   * Double-checked so that concurrent first callers run isDebugEnv only once.
   */
  private boolean allowDebugSignatures(Context context) {
    if (mAllowDebugSignatures == null) {
      synchronized (this) {
        if (mAllowDebugSignatures == null) {
          mAllowDebugSignatures = isDebugEnv(context);
        }
      }
    }
    return mAllowDebugSignatures;
  }

  /**
   * Debug only when at least one probe package is found and every package found is debug-signed.
   * Missing packages, or packages whose signature check throws, are skipped. For example, first
   * missing and second debug-signed gives true; both missing gives false.
   */
  private boolean isDebugEnv(Context context) {
    boolean isDebug = false;

    for (String packageName : new String[] {ALOHA_USERS_PACKAGE_NAME, METATV_PACKAGE_NAME}) {
      try {
        isDebug = isDebugSigned(context, packageName);
      } catch (RuntimeException | PackageManager.NameNotFoundException e) {
        continue;
      }
      // If one of the packages is not debug signed, consider a prod environment
      if (!isDebug) {
        return false;
      }
    }

    return isDebug;
  }

  private boolean isDebugSigned(Context context, String packageName)
      throws PackageManager.NameNotFoundException {
    PackageInfo packageInfo =
        context.getPackageManager().getPackageInfo(packageName, PACKAGE_MANAGER_FLAGS);
    Signature signature = getSignature(packageInfo);
    AppSignatureHash signatureHash = getSignatureHash(signature);
    // Compares against a single debug hash, not the debug set used to verify other apps.
    return PortalFamilyTrustedSignatures.FBANDROID_SIGNATURE_HASH_DEBUG.equals(signatureHash);
  }

  /**
   * Confirms that the component's apk certificates are a subset of or identical to Portal's
   * certificates.
   *
   * @param context The context of the caller.
   * @param targetComponentInfo The service or activity component of a third party app.
   * @return True if target's certificates are equal to or a subset of fb4a certificates, false
   *     otherwise.
   */
  private boolean isPortalApp(Context context, ComponentInfo targetComponentInfo) {
    PackageInfo targetPackageInfo = null;
    try {
      targetPackageInfo =
          context
              .getPackageManager()
              .getPackageInfo(targetComponentInfo.packageName, PACKAGE_MANAGER_FLAGS);
    } catch (RuntimeException | PackageManager.NameNotFoundException e) {
      // Unlike the PackageInfo overload, a lookup failure escapes as SecurityException. It ends
      // the caller's scan instead of yielding false.
      throw new SecurityException(e);
    }

    return isPortalApp(context, targetPackageInfo);
  }

  /**
   * Confirms that the given package info's certificates are a subset of or identical to Portal's
   * certificates.
   *
   * @param context The context of the caller.
   * @param targetPackageInfo Package info of a third party app.
   * @return True if target's certificates are equal to or a subset of fb4a certificates, false
   *     otherwise.
   */
  private boolean isPortalApp(Context context, PackageInfo targetPackageInfo) {
    boolean isValidServiceCaller = false;
    try {
      Signature signature = getSignature(targetPackageInfo);

      AppSignatureHash signatureHash = getSignatureHash(signature);
      // In a debug environment only the debug set is consulted, and production hashes are not
      // accepted.
      isValidServiceCaller =
          allowDebugSignatures(context)
              ? mTrustedDebugSignatureHashes.contains(signatureHash)
              : mTrustedSignatureHashes.contains(signatureHash);
    } catch (SecurityException securityException) {
      // Signature problems become false plus a log entry here and never propagate.
      Log.e(
          TAG,
          "Failed to verify identity of " + context.getPackageName(),
          securityException);
    }

    return isValidServiceCaller;
  }

  /**
   * Gets a signature from the given PackageInfo.
   *
   * @param info The PackageInfo that contains a signature.
   * @return The Signature object.
   * @throws SecurityException if there is no signature, a null signature or multiple signatures.
   */
  private static Signature getSignature(PackageInfo info) {
    Signature[] signatures;
    // On P and later the current APK signers are used, not earlier signers from rotation history.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && info.signingInfo != null) {
      signatures = info.signingInfo.getApkContentsSigners();
    } else {
      signatures = info.signatures;
    }

    // Exactly one non-null signer is accepted. Several signers are rejected rather than picking
    // one.
    if (signatures == null || signatures.length == 0) {
      throw new SecurityException(info.packageName + " has no signature.");
    } else if (signatures.length > 1) {
      throw new SecurityException(info.packageName + " has multiple signatures.");
    } else if (signatures[0] == null) {
      throw new SecurityException(info.packageName + " has signature as null.");
    }
    return signatures[0];
  }

  /**
   * Gets signature hash from a signature object.
   *
   * @param signature The Signature object.
   * @return AppSignatureHash which contains SHA-1 and SHA-256 of the signature.
   */
  private static AppSignatureHash getSignatureHash(Signature signature) {
    final String sha1;
    final String sha256;
    try {
      sha1 = HashHelper.getBase64Hash(signature.toByteArray(), "SHA-1");
      // Both digests are taken over the same certificate bytes.
      sha256 = HashHelper.getBase64Hash(signature.toByteArray(), "SHA-256");
    } catch (NoSuchAlgorithmException e) {
      throw new SecurityException("Error obtaining SHA1/SHA256");
    }

    return new AppSignatureHash(sha1, sha256);
  }

  /**
   * Obtains an Intent for the given service into a valid intent to communicate with the service. A
   * service is valid if the component's apk certificates are a subset of or identical to fb4a
   * certificates.
   *
   * @param context The context of the caller.
   * @param intent Service intent of a third-party app.
   * @return modified intent
   */
  @Nullable
  public Intent getValidServiceIntent(Context context, Intent intent) {
    final List<ResolveInfo> services =
        context
            .getPackageManager()
            .queryIntentServices(
                intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);

    if (services == null) {
      return null;
    }

    // The first qualifying service in query order wins. The result is a copy with an explicit
    // component, and the caller's intent is left unchanged.
    for (ResolveInfo service : services) {
      if (service.serviceInfo != null
          && service.serviceInfo.applicationInfo != null
          && isPortalApp(context, service.serviceInfo)) {
        final ComponentName component =
            new ComponentName(service.serviceInfo.packageName, service.serviceInfo.name);
        return new Intent(intent).setComponent(component);
      }
    }

    return null;
  }

  /**
   * Obtains an Intent for the given activity into a valid intent to communicate with the activity.
   * An activity is valid if the component's apk certificates are a subset of or identical to fb4a
   * certificates.
   *
   * @param context The context of the caller.
   * @param intent Activity intent of a third-party app.
   * @return modified intent
   */
  @Nullable
  public Intent getValidActivityIntent(Context context, Intent intent) {
    final List<ResolveInfo> activities =
        context
            .getPackageManager()
            .queryIntentActivities(
                intent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_SIGNATURES);

    if (activities == null) {
      return null;
    }

    // The first qualifying activity in query order wins. The result is a copy with an explicit
    // component.
    for (ResolveInfo activity : activities) {
      if (activity.activityInfo != null
          && activity.activityInfo.applicationInfo != null
          && isPortalApp(context, activity.activityInfo)) {
        final ComponentName component =
            new ComponentName(activity.activityInfo.packageName, activity.activityInfo.name);
        return new Intent(intent).setComponent(component);
      }
    }

    return null;
  }

  /**
   * Obtains intents for each package in the given intent into a valid intent to send secure
   * broadcast. A broadcast target is valid if the package's apk certificates are a subset of or
   * identical to fb4a certificates.
   *
   * @param context The context of the caller.
   * @param intent Intent with the application package.
   * @return modified intents
   */
  @Nullable
  public List<Intent> getValidatedBroadcasts(Context context, Intent intent) {
    // Never returns null. An empty list means no package qualified.
    List<Intent> intents = new ArrayList<>(1);

    List<PackageInfo> installedPackages;
    String targetPackageName = intent.getPackage();
    try {
      // With a package set, only that package is checked. Without one, every installed package is
      // scanned and each trusted package gets its own copy of the intent.
      if (targetPackageName != null) {
        final PackageInfo packageInfo =
            context
                .getPackageManager()
                .getPackageInfo(targetPackageName, PACKAGE_MANAGER_FLAGS);
        installedPackages =
            packageInfo != null ? Collections.singletonList(packageInfo) : new ArrayList<>();
      } else {
        installedPackages =
            context.getPackageManager().getInstalledPackages(PACKAGE_MANAGER_FLAGS);
      }
    } catch (PackageManager.NameNotFoundException | RuntimeException e) {
      // A named package that is not installed throws instead of producing an empty list.
      throw new SecurityException(e);
    }

    for (PackageInfo packageInfo : installedPackages) {
      if (isPortalApp(context, packageInfo)) {
        Intent targetIntent = new Intent(intent);
        targetIntent.setPackage(packageInfo.packageName);
        intents.add(targetIntent);
      }
    }
    return intents;
  }

  /**
   * Confirms that the given package info's certificates match provided signature hash.
   *
   * @param packageInfo Package info of a app.
   * @param expectedSignatureHash The signature hash the package is expected to have.
   * @return True if target's certificates matches with hash comparison, false otherwise.
   */
  public static boolean checkPackageSignature(
      PackageInfo packageInfo, AppSignatureHash expectedSignatureHash) {
    // Ignores the debug setting. A bad signer count throws SecurityException instead of returning
    // false.
    return expectedSignatureHash.equals(getSignatureHash(getSignature(packageInfo)));
  }
}
