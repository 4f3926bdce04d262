/*
 * Holds the package and action that PortalVCClient's binding intent targets, plus a call-id extra
 * key.
 */
package com.facebook.portal.calling.client;

public class Constants {

  public static final String PACKAGE_NAME = "com.facebook.aloha.system.device";
  public static final String ACTION_BIND = "com.facebook.aloha.system.device.BIND_PORTAL_VC_SERVICE";
  public static final String EXTRA_KEY_CALL_ID = "call_id";
}
