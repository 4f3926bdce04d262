package com.facebook.portal.calling.external;

import android.os.Looper;

class ThreadUtils {

  /** Throws an AssertionError when not called on the UI thread. */
  static void assertOnUiThread() {
    // Compares against the main looper's thread, which Android uses as the UI thread.
    if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
      throw new AssertionError("Expected to run on UI thread");
    }
  }
}
