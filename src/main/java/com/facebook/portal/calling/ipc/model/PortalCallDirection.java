/*
 * Annotation marking ints that hold a call direction.
 */
package com.facebook.portal.calling.ipc.model;

public @interface PortalCallDirection {
  int INCOMING = 1;
  int OUTGOING = 2;
}
