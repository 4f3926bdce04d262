/*
 * Part of the Android host (Robolectric), not of the device: Robolectric's ShadowTelecomManager
 * leaves isIncomingCallPermitted to the framework, which asks a Telecom service that Robolectric
 * does not run. Test and example code only.
 */
package com.facebook.portal.stubs;

import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

/** Telecom permits an incoming call on a phone account that the app has registered. */
@Implements(TelecomManager.class)
public class ShadowTelecomForSelfManagedCalls extends ShadowTelecomManager {
  @Implementation
  protected boolean isIncomingCallPermitted(PhoneAccountHandle phoneAccountHandle) {
    // Only registration is checked; the framework also refuses a call while an emergency call is
    // in progress.
    return getPhoneAccount(phoneAccountHandle) != null;
  }
}
