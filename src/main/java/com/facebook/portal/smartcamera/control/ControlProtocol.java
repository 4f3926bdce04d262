package com.facebook.portal.smartcamera.control;

/** Defines the constants needed to communicate with the external control service */
public final class ControlProtocol {
  public static final int VERSION = 1;

  private ControlProtocol() {}

  /**
   * The bind intent names this package together with BIND_ACTION; client and service must use the
   * same strings or binding finds no service.
   */
  public static final String BIND_PACKAGE_NAME = "com.facebook.portal.aiservice";

  /**
   * Action required for binding to the control service. Example:
   *
   * <pre>
   *   Intent intent = new Intent(ControlProtocol.BIND_ACTION);
   *   intent.setPackage(ControlProtocol.BIND_PACKAGE_NAME);
   *   context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
   * </pre>
   */
  public static final String BIND_ACTION =
          "com.facebook.portal.SMART_CAMERA_EXTERNAL_CONTROL_SERVICE";

  /** Permission required for smart camera control */
  public static final String ANDROID_PERMISSION =
          "com.facebook.portal.permission.SMART_CAMERA_CONTROL";
}
