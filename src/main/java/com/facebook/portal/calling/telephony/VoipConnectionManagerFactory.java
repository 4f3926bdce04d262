/*
 * Single entry point for obtaining a VoipConnectionManager, which always returns the
 * telephony-backed implementation and passes the context, stack type, connection service component
 * and listener straight through to it.
 */
package com.facebook.portal.calling.telephony;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.facebook.portal.calling.telephony.model.VoipConnectionListener;
import com.facebook.portal.calling.telephony.model.VoipConnectionManager;
import com.facebook.portal.calling.telephony.model.VoipStackType;

@TargetApi(Build.VERSION_CODES.P)
public class VoipConnectionManagerFactory {

  /**
   * No argument is checked here before it reaches the constructor.
   */
  public static VoipConnectionManager create(
      Context context,
      VoipStackType voipStackType,
      ComponentName connectionServiceComponentName,
      VoipConnectionListener voipConnectionListener) {
    return new VoipTelephonyConnectionManager(
        context, voipStackType, connectionServiceComponentName,
        voipConnectionListener);
  }
}
