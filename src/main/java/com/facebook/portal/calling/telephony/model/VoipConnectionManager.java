/*
 * Operations a VoIP stack uses to drive system call handling: registering its account, asking for
 * calls to be placed or received, creating connections by id, and then changing the state or audio
 * route of those connections by the same id.
 */
package com.facebook.portal.calling.telephony.model;

import android.os.Bundle;

public interface VoipConnectionManager {
  void registerPhoneAccount();
  void createOutgoingCall(Bundle outgoingCallExtras);
  boolean createIncomingCall(Bundle incomingCallExtras);
  VoipConnection createOutgoingConnection(String connectionId);
  VoipConnection createIncomingConnection(String connectionId);
  void setConnectionActive(String connectionId);
  void disconnect(String connectionId, VoipConnectionDisconnectCause disconnectCause);
  boolean isInCall();
  void setAudioRoute(String connectionId, int audioRoute);
  int getAudioRoute(String connectionId);
}
