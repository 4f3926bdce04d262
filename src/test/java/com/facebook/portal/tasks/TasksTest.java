/*
 * Exercises the task library: TaskCompletionSource and SettableTask are settled once, Tasks builds
 * tasks that are already settled, onSuccessTask chains tasks, and CancellationTokenSource cancels
 * a source task. Listeners added without an executor are expected to run on the main looper, so
 * the tests call idle() to drain it before checking mEvents. Listeners given mDirect run at once
 * on the calling thread. listen() hooks all four listener kinds to the one shared event list, so
 * each test sees which of them fired and in what order.
 */
package com.facebook.portal.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {
  private final List<String> mEvents = new ArrayList<>();
  /**
   * Runs a listener at once on the calling thread, so its effect is visible without idling the
   * looper.
   */
  private final Executor mDirect = Runnable::run;

  /**
   * Runs every message queued on the paused main looper, which is where listeners without an
   * executor are posted.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private <T> void listen(Task<T> task) {
    task.addOnSuccessListener(result -> mEvents.add("success " + result));
    task.addOnFailureListener(e -> mEvents.add("failure " + e.getMessage()));
    task.addOnCompleteListener(t -> mEvents.add("complete"));
    task.addOnCancelListener(() -> mEvents.add("canceled"));
  }

  @Test
  public void successReachesListenersOnTheMainLooperOnly() {
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    listen(source.getTask());
    // Before the task is settled, getResult throws IllegalStateException rather than blocking.
    assertThrows(IllegalStateException.class, () -> source.getTask().getResult());

    source.setSuccess("done");
    // Settling only posts the listeners; none of them has run until the looper is idled.
    assertTrue(mEvents.isEmpty());
    idle();

    // The failure and cancel listeners stay silent, and success runs before complete, the order in
    // which listen() added them.
    assertEquals(List.of("success done", "complete"), mEvents);
    assertEquals("done", source.getTask().getResult());
    assertNull(source.getTask().getException());
    // A settled source can't be settled again: a later setFailure throws instead of being ignored.
    assertThrows(IllegalStateException.class, () -> source.setFailure(new Exception("late")));
  }

  @Test
  public void failureIsKeptAndRethrownByGetResult() {
    TaskCompletionSource<String> source = new TaskCompletionSource<>();
    listen(source.getTask());
    Exception error = new Exception("boom");

    source.setFailure(error);
    idle();

    assertEquals(List.of("failure boom", "complete"), mEvents);
    assertFalse(source.getTask().isSuccessful());
    assertSame(error, source.getTask().getException());
    // getResult wraps the stored failure in RuntimeExecutionException and keeps the same exception
    // object as its cause.
    RuntimeExecutionException thrown =
        assertThrows(RuntimeExecutionException.class, () -> source.getTask().getResult());
    assertSame(error, thrown.getCause());
  }

  @Test
  public void cancelWinsOverLaterResultsAndDropsOtherListeners() {
    SettableTask<String> task = new SettableTask<>();
    listen(task);

    task.cancel();
    // After cancel, setSuccess is expected to be ignored without throwing, unlike a second set on
    // TaskCompletionSource.
    task.setSuccess("ignored");
    idle();

    assertEquals(List.of("canceled"), mEvents);
    assertTrue(task.isCanceled());
    // A canceled task counts as not complete, so complete listeners never run for it, whether
    // added early or late.
    assertFalse(task.isComplete());

    // Listeners added after the cancel run at once on mDirect: the cancel listener fires and the
    // complete listener does not.
    task.addOnCancelListener(mDirect, () -> mEvents.add("late cancel"));
    task.addOnCompleteListener(mDirect, t -> mEvents.add("late complete"));
    assertEquals(List.of("canceled", "late cancel"), mEvents);
  }

  @Test
  public void listenersAddedAfterCompletionRunOnTheirExecutor() {
    Task<Integer> task = Tasks.forResult(7);
    task.addOnSuccessListener(mDirect, result -> mEvents.add("success " + result));
    task.addOnCompleteListener(mDirect, t -> mEvents.add("complete"));
    task.addOnFailureListener(mDirect, e -> mEvents.add("failure"));
    task.addOnCancelListener(mDirect, () -> mEvents.add("canceled"));

    // For a task that was created already succeeded, only the success and complete listeners fire,
    // each at once on the executor it was given.
    assertEquals(List.of("success 7", "complete"), mEvents);
    // A null executor and a null listener are both rejected with NullPointerException.
    assertThrows(NullPointerException.class, () -> task.addOnSuccessListener(null, r -> {}));
    assertThrows(NullPointerException.class, () -> task.addOnCompleteListener(mDirect, null));
  }

  @Test
  public void tasksFactoriesGiveSettledTasks() {
    assertEquals("x", Tasks.forResult("x").getResult());
    Exception error = new IllegalStateException("e");
    assertSame(error, Tasks.forException(error).getException());
    assertTrue(Tasks.forCanceled().isCanceled());
  }

  @Test
  public void onSuccessTaskChainsForwardsFailuresAndCancels() {
    Task<String> chained = Tasks.forResult(2).onSuccessTask(n -> Tasks.forResult("n=" + n));
    // Without an executor the continuation runs on the main looper, so the chained result exists
    // only after idle().
    idle();
    assertEquals("n=2", chained.getResult());

    List<Integer> calls = new ArrayList<>();
    Exception error = new Exception("first failed");
    Task<String> skipped =
        Tasks.<Integer>forException(error).onSuccessTask(mDirect, n -> {
          calls.add(n);
          return Tasks.forResult("never");
        });
    // A failed first task skips the continuation and hands the very same exception object to the
    // chained task.
    assertTrue(calls.isEmpty());
    assertSame(error, skipped.getException());

    SettableTask<Integer> first = new SettableTask<>();
    Task<String> next = first.onSuccessTask(mDirect, n -> Tasks.forResult("never"));
    first.cancel();
    // Canceling the first task cancels the chained one, and with mDirect this happens without
    // idling.
    assertTrue(next.isCanceled());

    // A continuation that returns a canceled task makes the chained task canceled too.
    Task<String> canceledContinuation = Tasks.forResult(1).onSuccessTask(mDirect, n -> Tasks.forCanceled());
    idle();
    assertTrue(canceledContinuation.isCanceled());
  }

  @Test
  public void cancellationTokenCancelsTheSourceTask() {
    CancellationTokenSource tokenSource = new CancellationTokenSource();
    TaskCompletionSource<String> source = new TaskCompletionSource<>(tokenSource.getToken());
    listen(source.getTask());

    tokenSource.cancel();
    assertTrue(tokenSource.getToken().isCancellationRequested());
    // Cancelling the token marks the token at once, but the source task is canceled only when the
    // looper runs.
    assertFalse(source.getTask().isCanceled());
    idle();

    assertTrue(source.getTask().isCanceled());
    assertEquals(List.of("canceled"), mEvents);

    // A listener added to a token that is already cancelled still runs, posted to the looper like
    // the others.
    tokenSource.getToken().onCanceledRequested(() -> mEvents.add("token listener after cancel"));
    idle();
    assertEquals(List.of("canceled", "token listener after cancel"), mEvents);
  }

  @Test
  public void secondCancelRunsEachTokenListenerOnce() {
    CancellationTokenSource tokenSource = new CancellationTokenSource();
    tokenSource.getToken().onCanceledRequested(() -> mEvents.add("token listener"));
    tokenSource.cancel();
    // The second cancel must not run the listener again; the single entry after idling shows that
    // each listener runs once.
    tokenSource.cancel();
    idle();
    assertEquals(List.of("token listener"), mEvents);
  }
}
