/*
 * Holds constant sets of certificate hashes: one for release and one for debug devices. Because
 * AppSignatureHash equality needs both digests to match, a set membership test accepts a candidate
 * only when its SHA-1 and SHA-256 strings both equal a listed entry.
 */
package com.facebook.portal.secure;

import java.util.Collections;
import java.util.Set;

/** The signing certificates that {@link AppVerifier} trusts. */
public final class PortalFamilyTrustedSignatures {
  private PortalFamilyTrustedSignatures() {}

  /**
   * The debug certificate of the device's system apps. Its SHA-1 and SHA-256 are those of the
   * stand-in device's debug certificate (stubs/).
   */
  public static final AppSignatureHash FBANDROID_SIGNATURE_HASH_DEBUG =
      new AppSignatureHash(
          "LG6-MAp4smxbFAWoopf0rCo-ojg", "rNHQbbKzHEEo_-WfFRf20R9Tw6w5rfOdd2kUkLrVU2I");

  /**
   * Production certificates. No production certificate of the device's apps is known to this
   * project, so outside a debug environment nothing verifies.
   */
  public static final Set<AppSignatureHash> PORTAL_TRUSTED_SIGNATURES = Collections.emptySet();

  /** Certificates trusted on a debug device. */
  public static final Set<AppSignatureHash> PORTAL_TRUSTED_SIGNATURES_DEBUG =
      Collections.singleton(FBANDROID_SIGNATURE_HASH_DEBUG);
}
