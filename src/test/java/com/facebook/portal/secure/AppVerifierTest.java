/*
 * Tests AppVerifier, which turns service, activity and broadcast intents into ones aimed at
 * components whose signing it accepts. Acceptance depends on the mode StandInDevice.install sets
 * up and on the probe packages and certificates placed in the shadow package manager. Accepted
 * targets come back as explicit intents or as one broadcast intent per package. Refused ones come
 * back as null or an empty list. A package whose signing cannot be read as exactly one signer
 * raises SecurityException. A static check, checkPackageSignature, compares a package's single
 * signer against a given AppSignatureHash.
 */
package com.facebook.portal.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.facebook.portal.stubs.StandInDevice;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AppVerifierTest {
  /**
   * A certificate that matches no hash checked in these tests.
   */
  static final byte[] OTHER_CERTIFICATE = {1, 2, 3, 4};
  private final Application mContext = RuntimeEnvironment.getApplication();
  private final ShadowPackageManager mPackageManager = shadowOf(mContext.getPackageManager());
  /**
   * Shared implicit intent; one test checks that resolving it leaves it without a component.
   */
  private final Intent mServiceIntent =
      new Intent(StandInDevice.ACTION_BIND_PORTAL_VC_SERVICE).setPackage(StandInDevice.DEVICE_PACKAGE);

  @Test
  public void debugDeviceTrustsItsServicesAndPackages() {
    StandInDevice.install();
    AppVerifier verifier = new AppVerifier();

    Intent valid = verifier.getValidServiceIntent(mContext, mServiceIntent);
    assertEquals(StandInDevice.CALLING_SERVICE, valid.getComponent());
    // The valid intent is a separate object: the component was set on a copy, not on the caller's
    // intent.
    assertNull(mServiceIntent.getComponent());
    Intent editor = verifier.getValidActivityIntent(mContext, new Intent(StandInDevice.ACTION_LAUNCH_SMART_CAMERA_EDITOR));
    assertEquals(StandInDevice.SMART_CAMERA_EDITOR, editor.getComponent());

    List<Intent> broadcasts = verifier.getValidatedBroadcasts(mContext, new Intent("ping"));
    assertEquals(3, broadcasts.size());
    assertEquals(StandInDevice.DEVICE_PACKAGE,
        verifier.getValidatedBroadcasts(mContext, new Intent("ping").setPackage(StandInDevice.DEVICE_PACKAGE))
            .get(0).getPackage());
  }

  @Test
  public void productionDeviceTrustsNoStandInCertificate() {
    StandInDevice.install(false);
    AppVerifier verifier = new AppVerifier();

    // After install(false) nothing is accepted: both lookups give null and the broadcast list is
    // empty, without an exception.
    assertNull(verifier.getValidServiceIntent(mContext, mServiceIntent));
    assertNull(verifier.getValidActivityIntent(mContext, new Intent(StandInDevice.ACTION_LAUNCH_SMART_CAMERA_EDITOR)));
    assertTrue(verifier.getValidatedBroadcasts(mContext, new Intent("ping")).isEmpty());
  }

  @Test
  public void probePackageSignedOtherwiseMakesAProductionDevice() {
    StandInDevice.install(false);
    StandInDevice.installPackage(mPackageManager, StandInDevice.PROBE_PACKAGES[0], StandInDevice.DEBUG_CERTIFICATE);
    // A probe package signed with the debug certificate keeps the device in the mode where the
    // calling service is accepted.
    assertEquals(StandInDevice.CALLING_SERVICE,
        new AppVerifier().getValidServiceIntent(mContext, mServiceIntent).getComponent());

    StandInDevice.installPackage(mPackageManager, StandInDevice.PROBE_PACKAGES[1], OTHER_CERTIFICATE);
    // A second probe package signed otherwise makes a newly built verifier refuse the same
    // service.
    assertNull(new AppVerifier().getValidServiceIntent(mContext, mServiceIntent));
  }

  @Test
  public void unsignedOrUnknownPackagesAreNotTrusted() {
    StandInDevice.install();
    // A PackageInfo with no signatures at all.
    PackageInfo unsigned = new PackageInfo();
    unsigned.packageName = "com.example.unsigned";
    mPackageManager.installPackage(unsigned);
    AppVerifier verifier = new AppVerifier();

    assertTrue(verifier.getValidatedBroadcasts(mContext, new Intent("ping").setPackage("com.example.unsigned")).isEmpty());
    // A package that is not installed raises SecurityException instead of yielding an empty list.
    assertThrows(SecurityException.class,
        () -> verifier.getValidatedBroadcasts(mContext, new Intent("ping").setPackage("com.example.missing")));
  }

  @Test
  public void checkPackageSignatureNeedsExactlyOneSigner() {
    PackageInfo info = new PackageInfo();
    info.signatures = new Signature[] {new Signature(StandInDevice.DEBUG_CERTIFICATE)};
    assertTrue(AppVerifier.checkPackageSignature(info, PortalFamilyTrustedSignatures.FBANDROID_SIGNATURE_HASH_DEBUG));
    // One signer that does not match the given hash is a plain mismatch, not an error.
    assertFalse(AppVerifier.checkPackageSignature(info, new AppSignatureHash("a", "b")));

    // Two signers, a null signer and no signers each raise SecurityException; only exactly one
    // non-null signer is compared.
    info.signatures = new Signature[] {info.signatures[0], new Signature(OTHER_CERTIFICATE)};
    assertThrows(SecurityException.class,
        () -> AppVerifier.checkPackageSignature(info, PortalFamilyTrustedSignatures.FBANDROID_SIGNATURE_HASH_DEBUG));
    info.signatures = new Signature[] {null};
    assertThrows(SecurityException.class,
        () -> AppVerifier.checkPackageSignature(info, PortalFamilyTrustedSignatures.FBANDROID_SIGNATURE_HASH_DEBUG));
    info.signatures = new Signature[0];
    assertThrows(SecurityException.class,
        () -> AppVerifier.checkPackageSignature(info, PortalFamilyTrustedSignatures.FBANDROID_SIGNATURE_HASH_DEBUG));
  }
}
