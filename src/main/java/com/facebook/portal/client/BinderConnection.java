/*
 * Wraps binding to a service behind messages on the main looper: the public bind, unbind and
 * setListener calls only post messages, and MainHandler carries them out in the order posted. A
 * new MyServiceConnection is made for each bind and forwards system callbacks into MainHandler,
 * which updates the held binder and connection and reports each outcome to the one Listener.
 * Failed binds, security errors and a connect timeout become listener calls rather than thrown
 * exceptions.
 */
package com.facebook.portal.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.facebook.portal.context.PortalSecureContext;

class BinderConnection {
  /**
   * Milliseconds to wait after a successful bind for any callback before giving up; 10_000 is ten
   * seconds.
   */
  private static final long CONNECTION_TIMEOUT = 10_000;

  private static final int MSG_SET_LISTENER = 1;
  private static final int MSG_BIND = 2;
  private static final int MSG_UNBIND = 3;
  private static final int MSG_CONNECTION_TIMEOUT = 4;
  private static final int MSG_SERVICE_NOT_FOUND = 5;
  private static final int MSG_SECURITY_EXCEPTION = 6;

  private final Context mContext;
  private final Intent mIntent;
  private final MainHandler mHandler;
  /**
   * True binds through plain Context.bindService; false goes through PortalSecureContext.
   */
  private final boolean mPlatformService;

  public BinderConnection(Context context, Intent intent, boolean platformService) {
    mContext = context;
    mIntent = intent;
    mHandler = new MainHandler();
    mPlatformService = platformService;
  }

  /**
   * Posted rather than assigned directly, so a listener set before bind() is in place when the
   * bind message runs, since both pass through the same queue in order.
   */
  public void setListener(@Nullable Listener listener) {
    mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_LISTENER, listener));
  }

  public void bind() {
    mHandler.sendEmptyMessage(MSG_BIND);
  }

  public void unbind() {
    mHandler.sendEmptyMessage(MSG_UNBIND);
  }

  private class MainHandler extends Handler {
    /**
     * mService is non-null only while connected, and mServiceConnection from a successful bind
     * until unbind. Both null means idle; only the connection set means still connecting.
     */
    @Nullable private IBinder mService;
    @Nullable private MyServiceConnection mServiceConnection;
    @Nullable private Listener mListener;

    public MainHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_SET_LISTENER:
          mListener = (Listener) msg.obj;
          break;
        case MSG_BIND:
          onBind();
          break;
        case MSG_UNBIND:
          onUnbind();
          break;
        case MSG_CONNECTION_TIMEOUT:
          onConnectionTimeout();
          break;
        case MSG_SERVICE_NOT_FOUND:
          onServiceNotFound();
          break;
        case MSG_SECURITY_EXCEPTION:
          onSecurityException();
          break;
      }
    }

    private void onBind() {
      // A repeated bind never binds twice: when connected the listener is told again, and when
      // still connecting the pending callback or timeout will report.
      if (mServiceConnection != null) {
        if (mService != null) {
          // Already bound: notify the client again
          // so it can init connection.
          fireConnected(mService);
        }

        return;
      }

      MyServiceConnection serviceConnection = new MyServiceConnection(this);
      boolean bound;

      try {
        bound = bind(serviceConnection, Context.BIND_AUTO_CREATE);
      } catch (SecurityException ex) {
        // bindService can throw a SecurityException when permission is restricted.
        mHandler.sendEmptyMessage(MSG_SECURITY_EXCEPTION);
        return;
      }

      // Only a true result records the connection; false means no matching service and is reported
      // later as MSG_SERVICE_NOT_FOUND.
      if (bound) {
        mServiceConnection = serviceConnection;
        // Sometimes onBind() may be called and provided ServiceConnection will never
        // be called back (no calls to onServiceConnected, onNullBinding),
        // so we can end up in a forever waiting state. We are using timeout to terminate connection
        mHandler.sendEmptyMessageDelayed(MSG_CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
      } else {
        mHandler.sendEmptyMessage(MSG_SERVICE_NOT_FOUND);
      }
    }

    private boolean bind(MyServiceConnection serviceConnection, int flags) {
      if (mPlatformService) {
        return mContext.bindService(mIntent, serviceConnection, flags);
      } else {
        return PortalSecureContext.bindPortalService(
            mContext, mIntent, serviceConnection, flags);
      }
    }

    private void onUnbind() {
      if (mServiceConnection == null) {
        return;
      }

      // Fields are cleared before unbindService, so onServiceDisconnected, which checks
      // mServiceConnection, ignores late calls. The pending timeout is removed so it can't fire
      // for a binding that no longer exists.
      ServiceConnection serviceConnection = mServiceConnection;
      mServiceConnection = null;
      mService = null;

      mContext.unbindService(serviceConnection);
      mHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
    }

    /**
     * Keeps mServiceConnection, so the binding stays registered and the system can call
     * onServiceConnected again when the service returns; only the binder is dropped.
     */
    private void onDisconnected() {
      if (mServiceConnection == null) {
        return;
      }

      // fire-and-forget disconnect
      mService = null;
    }

    /**
     * Unbinds first, so the listener hears of the failure with the binding already released and a
     * later bind() starts fresh.
     */
    private void onConnectionTimeout() {
      onUnbind();
      fireConnectionTimeout();
    }

    private void onServiceConnected(IBinder service) {
      if (service == null) {
        // onNullBinding should be triggered
        return;
      }

      // Also runs when the system reconnects after a disconnect, and cancels the connect timeout
      // in both cases.
      mService = service;
      mHandler.removeMessages(MSG_CONNECTION_TIMEOUT);
      fireConnected(service);
    }

    private void onServiceDisconnected() {
      if (mServiceConnection == null) {
        return;
      }

      onDisconnected();
      fireDisconnected();
    }

    /**
     * Binding died and null binding end this connection: unbind clears the state, so the next
     * bind() creates a new MyServiceConnection.
     */
    private void onBindingDied() {
      onUnbind();
      fireBindingDied();
    }

    private void onNullBinding() {
      onUnbind();
      fireNullBinder();
    }

    /**
     * A failed bind recorded no state, so these two only report.
     */
    private void onServiceNotFound() {
      fireServiceNotFound();
    }

    private void onSecurityException() {
      fireSecurityException();
    }

    /**
     * Each fire method does nothing while no listener is set, so events before setListener are
     * dropped.
     */
    private void fireConnected(IBinder service) {
      if (mListener != null) {
        mListener.onConnected(service);
      }
    }

    private void fireDisconnected() {
      if (mListener != null) {
        mListener.onDisconnected();
      }
    }

    private void fireBindingDied() {
      if (mListener != null) {
        mListener.onBindingDied();
      }
    }

    private void fireConnectionTimeout() {
      if (mListener != null) {
        mListener.onConnectionTimeout();
      }
    }

    private void fireNullBinder() {
      if (mListener != null) {
        mListener.onNullBinder();
      }
    }

    private void fireServiceNotFound() {
      if (mListener != null) {
        mListener.onServiceNotFound();
      }
    }

    private void fireSecurityException() {
      if (mListener != null) {
        mListener.onSecurityException();
      }
    }
  }

  /**
   * We will use ServiceConnection instance per each onBind so if some event occurs we will not end
   * up in invalid state.
   */
  private static class MyServiceConnection implements ServiceConnection {
    private final MainHandler mHandler;

    private MyServiceConnection(MainHandler handler) {
      mHandler = handler;
    }

    /**
     * These call MainHandler methods directly rather than posting, so they run on whichever thread
     * delivers the callback.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      mHandler.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      mHandler.onServiceDisconnected();
    }

    @Override
    public void onBindingDied(ComponentName name) {
      mHandler.onBindingDied();
    }

    @Override
    public void onNullBinding(ComponentName name) {
      mHandler.onNullBinding();
    }
  }

  /**
   * onConnected can repeat for one binding, after a repeated bind() or a reconnect; the other
   * methods report a disconnect or a failed attempt.
   */
  public interface Listener {
    void onConnected(IBinder service);

    void onDisconnected();

    void onNullBinder();

    void onBindingDied();

    void onConnectionTimeout();

    void onServiceNotFound();

    void onSecurityException();
  }
}
