package com.facebook.portal.smartcamera.control;

/** Describes possible orientation locks for the camera session a client is controlling */
public final class OrientationRequest {

  /**
   * Plain int constants rather than an enum; 0 is not a defined request.
   */
  public static final int LANDSCAPE_LOCK = 1;
  public static final int PORTRAIT_LOCK = 2;
  public static final int FRAME_NATURAL = 3;

  private OrientationRequest() {}
}
