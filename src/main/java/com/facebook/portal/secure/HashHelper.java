/*
 * Non-instantiable static helper that digests a byte array with the named MessageDigest algorithm
 * and returns the digest encoded by Base64Helper.
 */
package com.facebook.portal.secure;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Digests bytes and writes the digest as {@link Base64Helper} does. */
class HashHelper {
  private HashHelper() {
    // Throwing means even a reflective call to the private constructor fails.
    throw new UnsupportedOperationException();
  }

  /**
   * @param algorithm a {@link MessageDigest} algorithm name, such as "SHA-1" or "SHA-256"
   */
  static String getBase64Hash(byte[] input, String algorithm) throws NoSuchAlgorithmException {
    // An unknown algorithm name propagates NoSuchAlgorithmException to the caller. A new
    // MessageDigest is obtained per call, so calls share no digest state.
    return Base64Helper.encodeToString(MessageDigest.getInstance(algorithm).digest(input));
  }
}
