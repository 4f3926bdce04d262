/*
 * Test helper that alternately drains the Robolectric main looper and polls a condition every 5
 * ms, failing after about five seconds. until keeps going while background threads work, and done
 * waits for a Task to complete and then drains the looper once more.
 */
package com.facebook.portal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.portal.tasks.Task;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the clients' worker threads do their part, until a condition holds. */
public final class Await {
  private Await() {}

  public static void until(BooleanSupplier condition) {
    long deadline = System.currentTimeMillis() + 5_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("condition not reached in time");
      }
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }

  /** Waits for the task to settle and for its main-looper listeners to have run. */
  public static <T> Task<T> done(Task<T> task) {
    until(task::isComplete);
    // The task can complete between the last idle and the check, so one more drain makes sure
    // completion listeners posted to the main looper have run.
    shadowOf(Looper.getMainLooper()).idle();
    return task;
  }
}
