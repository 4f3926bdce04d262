package com.facebook.portal.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.GuardedBy;

import java.util.ArrayList;
import java.util.List;

/**
 * Object that signals cancellation of the task. To get a CancellationToken, create a
 * {@link CancellationTokenSource} object, obtain its CancellationToken via
 * {@link CancellationTokenSource#getToken()}, and pass this token to APIs that support
 * cancellation. Cancel the token by calling {@link CancellationTokenSource#cancel()}.
 */
public class CancellationTokenSource {

  private final InnerCancellationToken token = new InnerCancellationToken();

  public CancellationToken getToken() {
    return token;
  }

  public void cancel() {
    token.cancel();
  }

  /**
   * Listeners registered through this token always run on the main looper, whether they were added
   * before or after cancel().
   */
  public static class InnerCancellationToken implements CancellationToken {

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    // Volatile, so isCancellationRequested sees a cancel() made on another thread.
    @GuardedBy("this")
    public volatile boolean mIsCanceled;

    @GuardedBy("this")
    public List<OnTokenCanceledListener> mListeners;

    @Override
    public boolean isCancellationRequested() {
      return mIsCanceled;
    }

    @Override
    public CancellationToken onCanceledRequested(OnTokenCanceledListener listener) {
      boolean isCanceled;
      synchronized (this) {
        isCanceled = mIsCanceled;
        // Already canceled: the listener is posted straight away instead of being stored.
        if (isCanceled) {
          fireOnCanceled(listener);
          return this;
        }

        if (mListeners == null) {
          mListeners = new ArrayList<>();
        }
        mListeners.add(listener);
      }
      return this;
    }

    public void cancel() {
      final List<OnTokenCanceledListener> listeners;
      synchronized (this) {
        mIsCanceled = true;
        // With no stored listeners nothing is posted; listeners added later take the
        // fireOnCanceled path.
        if (mListeners == null) {
          return;
        }
        // This list can be read outside the lock because, once mIsCanceled is set,
        // onCanceledRequested never adds to it.
        listeners = mListeners;
        // Cleared so that a second cancel() posts none of them again.
        mListeners = null;
      }
      mHandler.post(
          new Runnable() {
            @Override
            public void run() {
              for (OnTokenCanceledListener listener : listeners) {
                listener.onCanceled();
              }
            }
          });
    }

    private void fireOnCanceled(final OnTokenCanceledListener listener) {
      mHandler.post(
          new Runnable() {
            @Override
            public void run() {
              listener.onCanceled();
            }
          });
    }
  }
}
