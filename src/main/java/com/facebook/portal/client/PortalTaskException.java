/*
 * Exception carrying one of five integer error codes, used to fail queued tasks; equality and hash
 * depend only on the code.
 */
package com.facebook.portal.client;

import androidx.annotation.Nullable;

@SuppressWarnings("UnusedMethod")
public class PortalTaskException extends Exception {
  public static final int CLIENT_DESTROYED = 1;
  public static final int SERVICE_BINDING_DIED = 2;
  public static final int SERVICE_INVALID = 3;
  public static final int SERVICE_INCOMPATIBLE = 4;
  public static final int SECURITY_EXCEPTION = 5;

  private final int mErrorCode;

  public PortalTaskException(int errorCode) {
    mErrorCode = errorCode;
  }

  public int getErrorCode() {
    return mErrorCode;
  }

  /**
   * Two instances with the same code, say SERVICE_INVALID (3), are equal and both hash to 3,
   * whatever their stack traces.
   */
  @Override
  public int hashCode() {
    return mErrorCode;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    if (obj == this) {
      return true;
    }

    if (!(obj instanceof PortalTaskException)) {
      return false;
    }

    PortalTaskException exception = (PortalTaskException) obj;

    return mErrorCode == exception.mErrorCode;
  }
}
