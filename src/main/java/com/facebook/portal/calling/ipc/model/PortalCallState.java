/*
 * Annotation marking ints that hold a call's state.
 */
package com.facebook.portal.calling.ipc.model;

public @interface PortalCallState {
  int NEW = 1;
  int RINGING = 2;
  int CONNECTING = 3;
  int CONNECTED = 4;
  int ENDED = 5;
}
