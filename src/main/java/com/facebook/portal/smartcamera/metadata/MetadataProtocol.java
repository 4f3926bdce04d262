package com.facebook.portal.smartcamera.metadata;

/**
 * Constants needed on both sides of the IPC for identification, etc.
 */
public final class MetadataProtocol {
  /**
   * Holds only constants. Client and service must agree on each value, so changing one breaks the
   * other side.
   */
  private MetadataProtocol() {
  }

  /**
   * Version of MetadataBundle used by this interface.
   */
  public static final int VERSION = 1;

  /**
   * Package name for intent.
   */
  public static final String BIND_PACKAGE_NAME = "com.facebook.portal.aiservice";
  /**
   * Action name for intent.
   */
  public static final String BIND_ACTION =
    "com.facebook.portal.SMART_CAMERA_EXTERNAL_METADATA_SERVICE";
  /**
   * Android permission required to use this API.
   */
  public static final String ANDROID_PERMISSION = "com.facebook.portal.permission.SMART_CAMERA_METADATA";
}
