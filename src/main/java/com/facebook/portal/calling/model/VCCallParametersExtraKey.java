/*
 * Bundle keys for call extras; CALL_URL equals BUNDLE_KEY_CALL_LINK and CALL_TITLE equals
 * BUNDLE_KEY_INCOMING_CALL_TITLE, so either name reads the same entry.
 */
package com.facebook.portal.calling.model;

public interface VCCallParametersExtraKey {

  public String CALL_URL = "portal_call_link";
  public String SCREEN_SHARE_URL = "portal_screen_share_url";
  public String CALL_TITLE = "portal_call_incoming_title";

  String BUNDLE_KEY_CALL_LINK = "portal_call_link";
  String BUNDLE_KEY_INCOMING_CALL_TITLE = "portal_call_incoming_title";
}
