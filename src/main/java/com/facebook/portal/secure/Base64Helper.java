package com.facebook.portal.secure;

import android.util.Base64;

/**
 * Wrapper class for base64 encoding. Basic usage would be {@link
 * Base64Helper#encodeToString(byte[])}
 */
class Base64Helper {
  private Base64Helper() {
    throw new UnsupportedOperationException();
  }

  /**
   * Convert a byte[] into String using base64 and Base64.NO_PADDING | Base64.NO_WRAP |
   * Base64.URL_SAFE
   */
  static String encodeToString(byte[] input) {
    // Output is URL-safe, unpadded and on one line, so a 20-byte input gives 27 characters.
    return Base64.encodeToString(input, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
  }
}
