/*
 * Call direction paired with the int id used in the IPC layer, convertible both ways through getId
 * and get.
 */
package com.facebook.portal.calling.model;

import com.facebook.portal.calling.ipc.model.PortalCallDirection;

public enum VCCallDirection {
  INCOMING(1),
  OUTGOING(2);

  private final int id;

  VCCallDirection(@PortalCallDirection int id) {
    this.id = id;
  }

  public int getId() {
    return id;
  }

  /**
   * Linear lookup by id; any id other than 1 or 2 falls back to OUTGOING rather than failing, so
   * get(7) returns OUTGOING.
   */
  public static VCCallDirection get(@PortalCallDirection int id) {
    for (VCCallDirection direction : VCCallDirection.values()) {
      if (direction.id == id) {
        return direction;
      }
    }

    return OUTGOING;
  }
}
