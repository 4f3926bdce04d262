/*
 * Stand-in for the calling device (not a real device): its system apps cannot be had, so this
 * installs plain stand-ins of them in Robolectric's package manager. Test and example code only.
 */
package com.facebook.portal.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Base64;

import com.facebook.portal.context.PortalSecureContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's package {@link #DEVICE_PACKAGE} with its calling service, system state service and
 * smart-camera editor activity, the probe packages that mark a debug device, and the Portal SDK
 * system feature. Every package is signed with the stand-in device's debug certificate.
 */
public final class StandInDevice {
  public static final String DEVICE_PACKAGE = "com.facebook.aloha.system.device";
  public static final String ACTION_BIND_PORTAL_VC_SERVICE = DEVICE_PACKAGE + ".BIND_PORTAL_VC_SERVICE";
  public static final String ACTION_BIND_SYSTEM_STATE_SERVICE = DEVICE_PACKAGE + ".BIND_SYSTEM_STATE_SERVICE";
  public static final String ACTION_LAUNCH_SMART_CAMERA_EDITOR = "com.facebook.portal.action.LAUNCH_SMART_CAMERA_EDITOR";
  public static final String[] PROBE_PACKAGES = {"com.facebook.alohaservices.alohausers", "com.facebook.metatv"};
  public static final String SDK_FEATURE = "com.facebook.portal.sdk";
  public static final int SDK_VERSION = 7;

  public static final ComponentName CALLING_SERVICE = new ComponentName(DEVICE_PACKAGE, DEVICE_PACKAGE + ".PortalVCService");
  public static final ComponentName SYSTEM_STATE_SERVICE = new ComponentName(DEVICE_PACKAGE, DEVICE_PACKAGE + ".SystemStateService");
  public static final ComponentName SMART_CAMERA_EDITOR = new ComponentName(DEVICE_PACKAGE, DEVICE_PACKAGE + ".SmartCameraEditorActivity");

  /** The stand-in device's self-signed debug certificate (DER, EC P-256). */
  public static final byte[] DEBUG_CERTIFICATE = Base64.getDecoder().decode(
      "MIIBkDCCATagAwIBAgIJANTBeIl9B0BtMAoGCCqGSM49BAMCMDsxGTAXBgNVBAoTEFBvcnRhbCBTREsgc3R1YnMxHjAc"
          + "BgNVBAMTFVN0YW5kLWluIERldmljZSBEZWJ1ZzAgFw0yNjEyMTUyMTU4MDhaGA8yMTI2MTEyMTIxNTgwOFowOzEZ"
          + "MBcGA1UEChMQUG9ydGFsIFNESyBzdHViczEeMBwGA1UEAxMVU3RhbmQtaW4gRGV2aWNlIERlYnVnMFkwEwYHKoZI"
          + "zj0CAQYIKoZIzj0DAQcDQgAE9Gu/A6jyoADG4RCdHkRp1vHtdJoNfTB2z4nI8D8YIK2yUvlWjr6qlBADR9SiambD"
          + "Li4Y0YGh5pWSmVd3mEQ7faMhMB8wHQYDVR0OBBYEFPFypJtsXLd2g53KggmKXGWBbF/iMAoGCCqGSM49BAMCA0gA"
          + "MEUCIQC1jIs9Tw0jhQvMvBYQz4MyujdsSAv9zbhrnvGRP1KAeAIgQ5H5jCHbGDKAIPoKl7+loN9S3lCOMsN0r9N3"
          + "zjrwur8=");

  public final StandInSystemState systemState = new StandInSystemState();
  public final StandInCallingService callingService = new StandInCallingService(systemState);

  private StandInDevice() {}

  /** A debug device: the device package, both probe packages and the SDK feature. */
  public static StandInDevice install() {
    return install(true);
  }

  /**
   * @param debugDevice whether the probe packages are installed; without them the device is a
   *     production device, on which no stand-in certificate is trusted.
   */
  public static StandInDevice install(boolean debugDevice) {
    Application application = RuntimeEnvironment.getApplication();
    ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
    StandInDevice device = new StandInDevice();
    // The app starts anew on a newly installed device: no verification decision is cached.
    ReflectionHelpers.callStaticMethod(PortalSecureContext.class, "reset");

    installPackage(packageManager, DEVICE_PACKAGE, DEBUG_CERTIFICATE);
    if (debugDevice) {
      for (String probe : PROBE_PACKAGES) {
        installPackage(packageManager, probe, DEBUG_CERTIFICATE);
      }
    }
    addService(packageManager, CALLING_SERVICE, ACTION_BIND_PORTAL_VC_SERVICE);
    addService(packageManager, SYSTEM_STATE_SERVICE, ACTION_BIND_SYSTEM_STATE_SERVICE);

    ActivityInfo editor = new ActivityInfo();
    editor.packageName = DEVICE_PACKAGE;
    editor.name = SMART_CAMERA_EDITOR.getClassName();
    editor.exported = true;
    editor.applicationInfo = packageManager.getInternalMutablePackageInfo(DEVICE_PACKAGE).applicationInfo;
    packageManager.addOrUpdateActivity(editor);
    IntentFilter editorFilter = new IntentFilter(ACTION_LAUNCH_SMART_CAMERA_EDITOR);
    editorFilter.addCategory(Intent.CATEGORY_DEFAULT);
    packageManager.addIntentFilterForActivity(SMART_CAMERA_EDITOR, editorFilter);

    FeatureInfo feature = new FeatureInfo();
    feature.name = SDK_FEATURE;
    feature.version = SDK_VERSION;
    packageManager.addSystemAvailableFeature(feature);

    // bindService delivers each service's binder as from another process
    answerBind(CALLING_SERVICE, ACTION_BIND_PORTAL_VC_SERVICE, crossProcess(device.callingService));
    answerBind(SYSTEM_STATE_SERVICE, ACTION_BIND_SYSTEM_STATE_SERVICE, crossProcess(device.systemState));
    return device;
  }

  /** Sets the binder that a verified bind to the device's service gets (null: none). */
  public static void answerBind(ComponentName service, String action, IBinder binder) {
    Intent verified = new Intent(action).setPackage(DEVICE_PACKAGE).setComponent(service);
    shadowOf(RuntimeEnvironment.getApplication())
        .setComponentNameAndServiceForBindServiceForIntent(verified, service, binder);
  }

  /** Installs a package signed with the given certificate. */
  public static void installPackage(ShadowPackageManager packageManager, String packageName, byte[] certificate) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.signatures = new Signature[] {new Signature(certificate)};
    packageManager.installPackage(info);
  }

  private static void addService(ShadowPackageManager packageManager, ComponentName component, String action) {
    ServiceInfo service = new ServiceInfo();
    service.packageName = component.getPackageName();
    service.name = component.getClassName();
    service.exported = true;
    service.applicationInfo = packageManager.getInternalMutablePackageInfo(service.packageName).applicationInfo;
    packageManager.addOrUpdateService(service);
    IntentFilter filter = new IntentFilter(action);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    packageManager.addIntentFilterForService(component, filter);
  }

  /**
   * A binder that forwards each transaction to the given one but has no local interface, so that
   * asInterface wraps it in a Proxy and every call is parcelled, as between processes.
   */
  public static IBinder crossProcess(IBinder target) {
    return new Binder() {
      @Override
      protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return target.transact(code, data, reply, flags);
      }

      @Override
      public String getInterfaceDescriptor() {
        try {
          return target.getInterfaceDescriptor();
        } catch (RemoteException e) {
          return null;
        }
      }
    };
  }
}
