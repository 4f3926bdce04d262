/*
 * Value type pairing the SHA-1 and SHA-256 strings of a certificate. Equality and hashing cover
 * both strings, so instances work as set members, as in PortalFamilyTrustedSignatures.
 */
package com.facebook.portal.secure;

import androidx.annotation.Nullable;

import java.util.Objects;

/**
 * The SHA-1 and SHA-256 hashes of an app's signing certificate, each URL-safe unpadded Base64 as
 * {@link Base64Helper} writes it. Two hashes are equal when both digests are.
 */
public final class AppSignatureHash {
  private final String mSha1;
  private final String mSha256;

  public AppSignatureHash(String sha1, String sha256) {
    mSha1 = sha1;
    mSha256 = sha256;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof AppSignatureHash)) {
      return false;
    }
    AppSignatureHash other = (AppSignatureHash) o;
    // The string comparison is exact and case-sensitive, and two null digests count as equal; a
    // match on SHA-1 alone is not enough.
    return Objects.equals(mSha1, other.mSha1) && Objects.equals(mSha256, other.mSha256);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal instances land in the same set
    // bucket.
    return Objects.hash(mSha1, mSha256);
  }

  @Override
  public String toString() {
    return "AppSignatureHash{sha1=" + mSha1 + ", sha256=" + mSha256 + "}";
  }
}
