/*
 * Reasons a VoIP connection ended; the connection manager maps each one to the Telecom
 * DisconnectCause code of the same name.
 */
package com.facebook.portal.calling.telephony.model;

public enum VoipConnectionDisconnectCause {
  ANSWERED_ELSEWHERE,
  BUSY,
  CALL_PULLED,
  CANCELED,
  CONNECTION_MANAGER_NOT_SUPPORTED,
  ERROR,
  LOCAL,
  MISSED,
  OTHER,
  REJECTED,
  REMOTE,
  RESTRICTED,
  UNKNOWN
}
