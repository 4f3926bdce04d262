/*
 * Talks to the calling service reached through an intent built from the Constants action and
 * package, relaying call events both ways over the IPortalVCService and IPortalVCServiceCallback
 * AIDL interfaces. Each outgoing method hands the PortalClient base class a lambda through queue;
 * the lambda wraps the given binder with Stub.asInterface, makes one service call and completes
 * the returned Task with null or with the caught exception. Incoming events reach a callback stub
 * that registerListener builds and sends to the service together with a per-client Binder token
 * and the constructor's stack type. The stub reposts every event onto the main thread before
 * calling either listener, and unregisterListener sends the same token to detach.
 */
package com.facebook.portal.calling.client;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.facebook.portal.calling.ipc.IPortalVCService;
import com.facebook.portal.calling.ipc.IPortalVCServiceCallback;
import com.facebook.portal.calling.ipc.model.PortalCall;
import com.facebook.portal.client.ConnectionListener;
import com.facebook.portal.client.PortalClient;
import com.facebook.portal.tasks.Task;

/**
 * client interface to call the PortalVCService API.
 * Provide a PortalVCClientListener to respond to the requested events from calling service.
 * Provide a DispatchListener to listen to any methods dispatched from the calling service.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PortalVCClient extends PortalClient {

  private static final String TAG = "PortalVCClient";

  // Sent to the service only inside registerCallback; dispatch does not use it, and
  // dispatchWithStackType takes its own stack type argument instead.
  private final String mStackType;

  // Identity token created once per client and passed to both registerCallback and
  // unregisterCallback; because it is final and never replaced, an unregister always sends the
  // same token as every earlier register from this instance.
  private final IBinder mToken;

  // Builds a client without setting a connection listener on the Options; the token is a fresh
  // Binder, so two clients built with the same stack type still send different tokens.
  public PortalVCClient(Context context, String stackType) {
    super(context, createBindingIntent(), null, new Options());
    mToken = new Binder();
    mStackType = stackType;
  }

  // Same as the two-argument constructor, except that the given ConnectionListener is set on the
  // Options handed to PortalClient.
  public PortalVCClient(Context context, String stackType, ConnectionListener connectionListener) {
    super(context, createBindingIntent(), null, new Options().setConnectionListener(connectionListener));
    mToken = new Binder();
    mStackType = stackType;
  }

  // Setting the package as well as the action limits intent resolution to services in that one
  // package, instead of any app that declares the same action.
  private static Intent createBindingIntent() {
    final Intent intent = new Intent(Constants.ACTION_BIND);
    intent.setPackage(Constants.PACKAGE_NAME);
    return intent;
  }

  /**
   * Tell the calling service that the call state has been updated
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyCallStateUpdate(final PortalCall call) {
    // Pattern shared by every outgoing method: queue receives a lambda that is given the service
    // binder, a sink for the Task result and a dispose token. The lambda makes a single service
    // call and reports success with null. Any exception, including the RemoteException raised when
    // the remote process has died, is logged and handed to setFailure, so it is not rethrown from
    // the lambda but surfaces through the returned Task.
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          // The lambda captures the call reference, so if the queued work runs later, changes made
          // to that PortalCall in between are what the AIDL proxy marshals and sends.
          IPortalVCService.Stub.asInterface(service).notifyCallStateUpdated(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyCallStateUpdate to service failed", e);
          // The Task fails with the original exception object, so callers can inspect its type,
          // for example to tell RemoteException apart from other failures.
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that the call has started
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyStartCall(final PortalCall call) {
    // Same queue pattern; the log tag text names notifyStartCall, which is the only way the logs
    // tell this failure apart from the other notify methods.
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyStartCall(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyStartCall to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that the call has ended
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyEndCall(final PortalCall call) {
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyEndCall(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyEndCall to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the caling service that the call has been accepted
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyAcceptCall(final PortalCall call) {
    // Accept and reject use separate service methods, each taking the PortalCall as its only
    // argument, so the outcome is carried by which method is called.
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyAcceptCall(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyAcceptCall to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the caling service that the call has been rejected
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyRejectCall(final PortalCall call) {
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyRejectCall(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyRejectCall to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that the microphone has been muted
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyMuteMicrophone(final PortalCall call) {
    // Mute and unmute each queue their own work and return their own Task, so two quick calls give
    // two independent results that the caller has to track separately.
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyMuteMicrophone(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyMuteMicrophone to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that the microphone has been unmuted
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyUnmuteMicrophone(final PortalCall call) {
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyUnmuteMicrophone(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyUnmuteMicrophone to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that the camera has been muted
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyMuteCamera(final PortalCall call) {
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyMuteCamera(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyMuteCamera to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that the camera has been unmuted
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyUnmuteCamera(final PortalCall call) {
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyUnmuteCamera(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyUnmuteCamera to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that someone has raised their hand
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyRaiseHand(final PortalCall call) {
    // Raise and lower hand follow the same pattern; the PortalCall is the only data sent with
    // either one.
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyRaiseHand(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyRaiseHand to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Tell the calling service that someone has lowered their hand
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> notifyLowerHand(final PortalCall call) {
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).notifyLowerHand(call);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "notifyLowerHand to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Register an event listener for listening onto events sent from the Calling service
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> registerListener(final PortalVCClientListener portalVCClientListener, final DispatchListener dispatchListener) {
    // The stub is built on the calling thread, before anything is queued, around a Handler on the
    // main looper, so every listener method later runs on the main thread whatever thread the
    // binder call arrives on. Each call to registerListener builds a new stub, while the token
    // sent with it stays the same.
    final IPortalVCServiceCallback portalVCServiceCallbackStub = createPortalVCServiceCallback(new Handler(Looper.getMainLooper()), portalVCClientListener, dispatchListener);
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          // Sends the token, the constructor's stack type and the stub together; the stub is the
          // object the service calls back through, and the token is what unregisterListener later
          // sends.
          IPortalVCService.Stub.asInterface(service).registerCallback(mToken, mStackType, portalVCServiceCallbackStub);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "registerListener to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Unregister the event listener to stop listening onto events sent from the Calling service
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> unregisterListener() {
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          // Only the token is sent; the stub from registerListener is not passed, so the token is
          // the one link between the register and unregister calls.
          IPortalVCService.Stub.asInterface(service).unregisterCallback(mToken);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "unregisterListener to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Dispatch method invocation to the Calling service.
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> dispatch(final PortalCall call, final String method, final Bundle args) {
    // Forwards any method name with its Bundle and the PortalCall unchanged, for calls that have
    // no dedicated notify method; the client does no checking of the name or the arguments.
    return queue(
      (service, messageSink, disposeToken) -> {
        try {
          IPortalVCService.Stub.asInterface(service).dispatch(call, method, args);
          messageSink.setSuccess(null);
        } catch (Exception e) {
          Log.e(TAG, "dispatch to service failed", e);
          messageSink.setFailure(e);
        }
      }
    );
  }

  /**
   * Dispatch method invocation to the Calling service using an explicit stack type.
   */
  @SuppressWarnings("UnusedReturnValue")
  public Task<Void> dispatchWithStackType(
      final String stackType,
      final String method,
      final Bundle args) {
    // Unlike dispatch, no PortalCall is sent, and the stack type comes from the argument rather
    // than mStackType, so it may differ from the one this client registered with.
    return queue(
        (service, messageSink, disposeToken) -> {
          try {
            IPortalVCService.Stub.asInterface(service).dispatchWithStackType(stackType, method, args);
            messageSink.setSuccess(null);
          } catch (Exception e) {
            Log.e(TAG, "dispatchWithStackType to service failed", e);
            messageSink.setFailure(e);
          }
        }
    );
  }

  // Adapts service callbacks to the two listeners. Binder calls into a Stub from another process
  // arrive on a binder thread, so each method only posts a Runnable to uiHandler and returns; the
  // listener then runs on the main thread in the order the posts were made. Being static, the stub
  // keeps no reference to the PortalVCClient, only to the handler and the two listeners.
  private static IPortalVCServiceCallback createPortalVCServiceCallback(
      Handler uiHandler, final PortalVCClientListener listener, final DispatchListener dispatchListener) {
    return new IPortalVCServiceCallback.Stub() {
      @Override
      public void onRequestStartCall(final PortalCall call) {
        // Posting instead of calling directly lets the binder call return to the service before
        // the listener has run; while the main thread is busy, later events wait in its looper.
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestStartCall " + call.mId);
            // The listener is called with no null check, so registerListener needs a non-null
            // PortalVCClientListener for any of these events to be handled.
            listener.onRequestStartCall(call);
          }
        );
      }

      @Override
      public void onRequestEndCall(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestEndCall " + call.mId);
            listener.onRequestEndCall(call);
          }
        );
      }

      @Override
      public void onRequestAcceptCall(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestAcceptCall " + call.mId);
            listener.onRequestAcceptCall(call);
          }
        );
      }

      @Override
      public void onRequestRejectCall(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestRejectCall " + call.mId);
            listener.onRequestRejectCall(call);
          }
        );
      }

      @Override
      public void onRequestMuteMicrophone(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestMuteMicrophone " + call.mId);
            listener.onRequestMuteMicrophone(call);
          }
        );
      }

      @Override
      public void onRequestUnmuteMicrophone(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestUnmuteMicrophone " + call.mId);
            listener.onRequestUnmuteMicrophone(call);
          }
        );
      }

      @Override
      public void onRequestMuteCamera(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestMuteCamera " + call.mId);
            listener.onRequestMuteCamera(call);
          }
        );
      }

      @Override
      public void onRequestUnmuteCamera(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestUnmuteCamera " + call.mId);
            listener.onRequestUnmuteCamera(call);
          }
        );
      }

      @Override
      public void onRequestRaiseHand(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestRaiseHand " + call.mId);
            listener.onRequestRaiseHand(call);
          }
        );
      }

      @Override
      public void onRequestLowerHand(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestLowerHand " + call.mId);
            listener.onRequestLowerHand(call);
          }
        );
      }

      // The one request that carries no PortalCall, so its log line has no call id.
      @Override
      public void onRequestCallStateUpdate() {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRequestCallStateUpdate");
            listener.onRequestCallStateUpdate();
          }
        );
      }

      // Device state changes arrive as plain booleans rather than PortalCall objects, and the
      // value is written to the log before the listener sees it.
      @Override
      public void onMicrophoneStateChanged(final boolean isMicrophoneEnabled) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onMicrophoneStateChanged: " + isMicrophoneEnabled);
            listener.onMicrophoneStateChanged(isMicrophoneEnabled);
          }
        );
      }

      @Override
      public void onCameraStateChanged(final boolean isCameraEnabled) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onCameraStateChanged: " + isCameraEnabled);
            listener.onCameraStateChanged(isCameraEnabled);
          }
        );
      }

      @Override
      public void onHdmiStateChanged(final boolean isReady) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onHdmiStateChanged: " + isReady);
            listener.onHdmiStateChanged(isReady);
          }
        );
      }

      // From here to onLowerHand, each callback name matches one of the outgoing notify methods
      // above, and each passes the PortalCall straight through to the listener.
      @Override
      public void onCallStateUpdated(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onCallStateUpdated: " + call.mId);
            listener.onCallStateUpdated(call);
          }
        );
      }

      @Override
      public void onStartCall(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onStartCall: " + call.mId);
            listener.onStartCall(call);
          }
        );
      }

      @Override
      public void onEndCall(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onEndCall: " + call.mId);
            listener.onEndCall(call);
          }
        );
      }

      @Override
      public void onAcceptCall(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onAcceptCall: " + call.mId);
            listener.onAcceptCall(call);
          }
        );
      }

      @Override
      public void onRejectCall(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRejectCall: " + call.mId);
            listener.onRejectCall(call);
          }
        );
      }

      @Override
      public void onMuteMicrophone(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onMuteMicrophone: " + call.mId);
            listener.onMuteMicrophone(call);
          }
        );
      }

      @Override
      public void onUnmuteMicrophone(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onUnmuteMicrophone: " + call.mId);
            listener.onUnmuteMicrophone(call);
          }
        );
      }

      @Override
      public void onMuteCamera(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onMuteCamera: " + call.mId);
            listener.onMuteCamera(call);
          }
        );
      }

      @Override
      public void onUnmuteCamera(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onUnmuteCamera: " + call.mId);
            listener.onUnmuteCamera(call);
          }
        );
      }

      @Override
      public void onRaiseHand(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onRaiseHand: " + call.mId);
            listener.onRaiseHand(call);
          }
        );
      }

      @Override
      public void onLowerHand(final PortalCall call) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onLowerHand: " + call.mId);
            listener.onLowerHand(call);
          }
        );
      }

      // Passes along the stack type reported by the service; the client does not compare it with
      // mStackType.
      @Override
      public void onClientDeath(final String stackType) {
        uiHandler.post(
          () -> {
            Log.i(TAG, "onClientDeath: " + stackType);
            listener.onClientDeath(stackType);
          }
        );
      }

      @Override
      public void onDispatch(final PortalCall call, final String methodName, final Bundle args) {
        uiHandler.post(
          () -> {
            // dispatchListener may be null, since registerListener accepts any value; in that case
            // the event is logged as an error and dropped, while PortalVCClientListener events are
            // always delivered.
            if (dispatchListener == null) {
              Log.e(TAG, "onDispatch: There is no listener to dispatch the call to" + methodName);
              return;
            }
            Log.i(TAG, "onDispatch: " + methodName);
            dispatchListener.onDispatch(call, methodName, args);
          }
        );
      }

      @Override
      public void onDispatchWithStackType(
          final String stackType, final String methodName, final Bundle args) {
        uiHandler.post(
            () -> {
              // Same null handling as onDispatch: the check runs on the main thread after the
              // binder call has already returned, so the service gets no sign that the event was
              // dropped.
              if (dispatchListener == null) {
                Log.e(TAG, "onDispatch: There is no listener to dispatch the call to" + methodName);
                return;
              }
              Log.i(TAG, "onDispatchWithStackType: " + methodName);
              dispatchListener.onDispatchWithStackType(stackType, methodName, args);
            }
        );
      }
    };
  }
}
