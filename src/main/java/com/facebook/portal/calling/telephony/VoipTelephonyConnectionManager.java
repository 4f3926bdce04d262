/*
 * Connects one VoIP stack to Android Telecom through a self-managed phone account, and tracks the
 * resulting Telecom connections by string id. registerPhoneAccount publishes the account whose
 * handle is later put into every outgoing and incoming call request. createOutgoingConnection and
 * createIncomingConnection build connections and store them in a map. setConnectionActive,
 * setAudioRoute and getAudioRoute look connections up by the same id, and disconnect removes them.
 * Missing telecom service is logged and skipped, while missing permissions throw
 * SecurityException.
 */
package com.facebook.portal.calling.telephony;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telecom.CallAudioState;
import android.telecom.Connection;
import android.telecom.DisconnectCause;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.facebook.portal.calling.telephony.model.VoipConnection;
import com.facebook.portal.calling.telephony.model.VoipConnectionDisconnectCause;
import com.facebook.portal.calling.telephony.model.VoipConnectionListener;
import com.facebook.portal.calling.telephony.model.VoipConnectionManager;
import com.facebook.portal.calling.telephony.model.VoipStackType;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.P)
class VoipTelephonyConnectionManager implements VoipConnectionManager {
  /**
   * Ends in the stack name, so log lines from managers for different stacks can be told apart.
   */
  private final String TAG;
  private final Context mContext;
  private final String mConnectionName;
  private final VoipStackType mVoipStackType;
  private final VoipConnectionListener mVoipConnectionListener;
  private final PhoneAccountHandle mPhoneAccountHandle;
  /**
   * Live connections keyed by their id; entries are added only by the two create*Connection
   * methods and removed only by disconnect.
   */
  private final Map<String, VoipTelephonyConnection> mConnections = new HashMap<>();

  @RequiresApi(Build.VERSION_CODES.M)
  VoipTelephonyConnectionManager(
      Context context,
      VoipStackType voipStackType,
      ComponentName componentName,
      VoipConnectionListener voipConnectionListener) {
    // The stack name is "tel:" plus the package name, so package "a.b" gives the tag
    // "VoipTelephonyConnectionManager_tel:a.b".
    TAG = "VoipTelephonyConnectionManager_" + voipStackType.name;
    mContext = context.getApplicationContext();
    // The label used for the phone account.
    mConnectionName = voipStackType.name;
    mVoipStackType = voipStackType;
    mVoipConnectionListener = voipConnectionListener;
    // Identifies the phone account of this connection service.
    mPhoneAccountHandle = new PhoneAccountHandle(componentName, mConnectionName);
    // setListener is called on the service class, not on an instance, so the listener is installed
    // before any connection exists.
    VoipConnectionService.setListener(mVoipConnectionListener);
  }

  @Override
  public void registerPhoneAccount() {
    final TelecomManager telecomManager;
    // getSystemService can return null, and then the method logs and returns without registering
    // anything.
    if ((telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE))
        == null) {
      Log.e(TAG, "registerPhoneAccount, no telecom service");
      return;
    }
    // The account label, short description and handle id are all the stack name, so each stack
    // type gets its own account.
    PhoneAccount.Builder builder =
        PhoneAccount.builder(mPhoneAccountHandle, mConnectionName)
            // PhoneAccount holds information used by the Telecom system to decide whether
            // it is capable of placing a given call.
            .setCapabilities(
                PhoneAccount.CAPABILITY_SUPPORTS_VIDEO_CALLING
                    | PhoneAccount.CAPABILITY_VIDEO_CALLING
                    | PhoneAccount.CAPABILITY_SELF_MANAGED)
            .setShortDescription(mConnectionName);
    // CAPABILITY_SELF_MANAGED means the app supplies its own call UI and must hold
    // MANAGE_OWN_CALLS to use the account.
    final PhoneAccount phoneAccount = builder.build();

    // Adds a new phone account to the system.
    telecomManager.registerPhoneAccount(phoneAccount);
    Log.i(TAG, "Registered PhoneAccount " + phoneAccount.getLabel());
  }

  // Initiate an outgoing call.
  @Override
  public void createOutgoingCall(Bundle outgoingCallExtras) {
    final TelecomManager telecomManager;
    if ((telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE))
        == null) {
      Log.e(TAG, "createOutgoingCall, no telecom service");
      return;
    }
    // The caller's extras are nested under EXTRA_OUTGOING_CALL_EXTRAS rather than merged, so they
    // reach the connection service intact; the handle routes the call to this account instead of
    // the default dialer.
    Bundle bundle = new Bundle();
    bundle.putBundle(TelecomManager.EXTRA_OUTGOING_CALL_EXTRAS, outgoingCallExtras);
    bundle.putInt(
        TelecomManager.EXTRA_START_CALL_WITH_VIDEO_STATE,
        VideoProfile.STATE_BIDIRECTIONAL);
    bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, mPhoneAccountHandle);
    // A missing telecom service only returns quietly, but a missing MANAGE_OWN_CALLS permission
    // throws, so callers must be ready for SecurityException here.
    if (mContext.checkSelfPermission(Manifest.permission.MANAGE_OWN_CALLS)
        == PackageManager.PERMISSION_GRANTED) {
      // telephonyUri is the outgoing call address.
      telecomManager.placeCall(mVoipStackType.telephonyUri, bundle);
    } else {
      throw new SecurityException(
          "Cannot create an outgoing call, missing permission "
              + Manifest.permission.MANAGE_OWN_CALLS
              + ".");
    }
  }

  // Create an incoming call.
  @Override
  public boolean createIncomingCall(Bundle incomingCallExtras) {
    // Built like the outgoing request, with the caller's extras nested under
    // EXTRA_INCOMING_CALL_EXTRAS and the call starting as two-way video.
    Bundle bundle = new Bundle();
    bundle.putBundle(TelecomManager.EXTRA_INCOMING_CALL_EXTRAS, incomingCallExtras);
    bundle.putInt(
        TelecomManager.EXTRA_INCOMING_VIDEO_STATE,
        VideoProfile.STATE_BIDIRECTIONAL);
    bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, mPhoneAccountHandle);

    final TelecomManager telecomManager;
    if ((telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE))
        == null) {
      Log.e(TAG, "createIncomingCall, no telecom service");
      return false;
    }
    // Telecom can refuse a new self-managed incoming call depending on the other calls in
    // progress; false then tells the caller that no call was added.
    if (telecomManager.isIncomingCallPermitted(mPhoneAccountHandle)) {
      telecomManager.addNewIncomingCall(mPhoneAccountHandle, bundle);
      return true;
    }
    Log.w(TAG, "Incoming Call Is Not Permitted");
    return false;
  }

  @Override
  public VoipConnection createOutgoingConnection(String connectionId) {
    VoipTelephonyConnection connection =
        new VoipTelephonyConnection(connectionId, mVoipStackType, mVoipConnectionListener);
    // The connection is marked self-managed, given two-way video and put in DIALING before it is
    // stored, so setConnectionActive later finds it in a state it may activate.
    connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
    connection.setVideoState(VideoProfile.STATE_BIDIRECTIONAL);
    connection.setDialing();
    addConnection(connection);
    return connection;
  }

  @Override
  public VoipConnection createIncomingConnection(String connectionId) {
    VoipTelephonyConnection connection =
        new VoipTelephonyConnection(connectionId, mVoipStackType, mVoipConnectionListener);
    connection.setConnectionProperties(Connection.PROPERTY_SELF_MANAGED);
    connection.setVideoState(VideoProfile.STATE_BIDIRECTIONAL);
    // Starts in RINGING, the other state that setConnectionActive accepts.
    connection.setRinging();
    addConnection(connection);
    return connection;
  }

  @Override
  public void setConnectionActive(String connectionId) {
    final VoipTelephonyConnection connection;
    if ((connection = getConnection(connectionId)) != null) {
      // Only a dialing or ringing connection becomes active, so calling this again on an active or
      // disconnected connection, or with an unknown id, changes nothing.
      if (connection.getState() == Connection.STATE_DIALING
          || connection.getState() == Connection.STATE_RINGING) {
        Log.i(TAG, "connection set active");
        connection.setActive();
      }
    }
  }

  @Override
  public void disconnect(String connectionId, VoipConnectionDisconnectCause disconnectCause) {
    final VoipTelephonyConnection connection;
    // The entry is removed before it is disconnected, so a second disconnect with the same id only
    // logs "connection not found".
    if ((connection = removeConnection(connectionId)) != null) {
      connection.setConnectionDisconnected(getDisconnectCause(disconnectCause));
    } else {
      Log.i(TAG, "connection not found " + connectionId);
    }
  }

  @Override
  public boolean isInCall() {
    final TelecomManager telecomManager;
    if ((telecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE))
        == null) {
      Log.i(TAG,"isInCall, no telecom manager");
      return false;
    }

    // TelecomManager.isInCall reports calls across the device, not only the connections kept in
    // mConnections.
    if (mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
        == PackageManager.PERMISSION_GRANTED) {
      return telecomManager.isInCall();
    }
    throw new SecurityException(
        "Cannot check call state, missing permission "
            + Manifest.permission.READ_PHONE_STATE
            + ".");
  }

  @Override
  public void setAudioRoute(String connectionId, int audioRoute) {
    final VoipTelephonyConnection connection;
    // Unknown ids and a route already in effect are skipped, so no redundant route change is
    // requested. Before Telecom has given any audio state, the route is requested.
    if ((connection = getConnection(connectionId)) != null
        && (connection.getCallAudioState() == null
            || connection.getCallAudioState().getRoute() != audioRoute)) {
      // audioRouteToString turns the route constant into readable text for the log.
      Log.i(TAG, "setting audio route to: " + CallAudioState.audioRouteToString(audioRoute));
      connection.setAudioRoute(audioRoute);
    }
  }

  @Override
  public int getAudioRoute(String connectionId) {
    final VoipTelephonyConnection connection;
    if ((connection = getConnection(connectionId)) != null
        && connection.getCallAudioState() != null) {
      return connection.getCallAudioState().getRoute();
    } else {
      // An unknown id, or a connection that Telecom has given no audio state yet, reports speaker
      // as the default route.
      return CallAudioState.ROUTE_SPEAKER;
    }
  }

  private void addConnection(VoipTelephonyConnection connection) {
    Log.i(TAG, "addConnection " + connection.id);
    // A second connection with an id already in the map replaces the first entry, and the first
    // can no longer be found by id.
    mConnections.put(connection.id, connection);
  }

  @Nullable
  private VoipTelephonyConnection removeConnection(String id) {
    Log.i(TAG, "removeConnection " + id);
    return mConnections.remove(id);
  }

  @Nullable
  private VoipTelephonyConnection getConnection(String id) {
    Log.i(TAG, "getConnection " + id);
    return mConnections.get(id);
  }

  /**
   * Each named cause maps to the DisconnectCause constant of the same name, for example BUSY to
   * DisconnectCause.BUSY; UNKNOWN has no case of its own and falls to the default,
   * DisconnectCause.UNKNOWN.
   */
  private static int getDisconnectCause(VoipConnectionDisconnectCause cause) {
    switch (cause) {
      case ANSWERED_ELSEWHERE:
        return DisconnectCause.ANSWERED_ELSEWHERE;
      case BUSY:
        return DisconnectCause.BUSY;
      case CALL_PULLED:
        return DisconnectCause.CALL_PULLED;
      case CANCELED:
        return DisconnectCause.CANCELED;
      case CONNECTION_MANAGER_NOT_SUPPORTED:
        return DisconnectCause.CONNECTION_MANAGER_NOT_SUPPORTED;
      case ERROR:
        return DisconnectCause.ERROR;
      case LOCAL:
        return DisconnectCause.LOCAL;
      case MISSED:
        return DisconnectCause.MISSED;
      case OTHER:
        return DisconnectCause.OTHER;
      case REJECTED:
        return DisconnectCause.REJECTED;
      case REMOTE:
        return DisconnectCause.REMOTE;
      case RESTRICTED:
        return DisconnectCause.RESTRICTED;
      default:
        return DisconnectCause.UNKNOWN;
    }
  }
}
