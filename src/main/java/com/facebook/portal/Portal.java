/*
 * Reads the version number advertised by a named system feature and caches it in a static field.
 * getSdkVersion checks the cache, readSdkVersion applies the platform check, and getSDKFeature
 * scans the package manager's feature list.
 */
package com.facebook.portal;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;

public class Portal {
  public static final int UNKNOWN_SDK = -1;
  private static final String SDK_FEATURE = "com.facebook.portal.sdk";

  // Unknown by default
  private static int SDK_VERSION = UNKNOWN_SDK;

  /**
   * Synchronized on the class so concurrent first calls don't race on the cache. Because -1 also
   * means "not yet read", a device without the feature rescans on every call.
   */
  public static synchronized int getSdkVersion(Context context) {
    if (SDK_VERSION == UNKNOWN_SDK) {
      SDK_VERSION = readSdkVersion(context);
    }

    return SDK_VERSION;
  }

  private static int readSdkVersion(Context context) {
    int sdkVersion = UNKNOWN_SDK;

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return sdkVersion;
    }

    FeatureInfo featureInfo = getSDKFeature(context);
    if (featureInfo == null) {
      return sdkVersion;
    }

    sdkVersion = featureInfo.version;
    return sdkVersion;
  }

  @Nullable
  private static FeatureInfo getSDKFeature(Context context) {
    PackageManager packageManager = context.getPackageManager();

    FeatureInfo[] featureInfos = packageManager.getSystemAvailableFeatures();

    for (FeatureInfo featureInfo : featureInfos) {
      if (SDK_FEATURE.equals(featureInfo.name)) {
        return featureInfo;
      }
    }

    return null;
  }
}
