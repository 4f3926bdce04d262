/*
 * Call lifecycle states, each carrying the int id sent over IPC, running from NEW (1) to ENDED
 * (5).
 */
package com.facebook.portal.calling.model;

import com.facebook.portal.calling.ipc.model.PortalCallState;

public enum VCCallState {
  NEW(1),
  RINGING(2),
  CONNECTING(3),
  CONNECTED(4),
  ENDED(5);

  private final int id;

  VCCallState(@PortalCallState int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }
}
