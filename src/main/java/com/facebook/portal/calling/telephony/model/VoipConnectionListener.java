/*
 * Callbacks through which the telephony layer hands call events to the VoIP stack. They cover
 * requests to create an outgoing or incoming connection, which may return null, the failure of
 * such requests, and actions on a call in progress, such as answering with a video state or
 * changing the audio route.
 */
package com.facebook.portal.calling.telephony.model;

import android.os.Bundle;

import androidx.annotation.Nullable;

/**
 * Listen to incoming or outgoing calls.
 */
public interface VoipConnectionListener {

  @Nullable
  VoipConnection onCreateOutgoingConnection(Bundle extras);

  void onCreateOutgoingConnectionFailed(Bundle extras);

  @Nullable
  VoipConnection onCreateIncomingConnection(Bundle extras);

  void onCreateIncomingConnectionFailed(Bundle extras);

  void onShowIncomingCallUi();

  void onAnswer(@VideoState int state);

  void onReject();

  void onDisconnect();

  void onCallAudioRouteChanged(int audioRoute);
}
