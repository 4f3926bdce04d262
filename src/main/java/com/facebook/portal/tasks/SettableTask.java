/*
 * Holds one task outcome (pending, succeeded, failed or canceled) and delivers listener callbacks
 * through executors. While the task is pending, four nullable listener lists collect
 * registrations. setSuccess, setFailure and cancel each change state under the instance lock, take
 * the relevant lists, null all four, and then dispatch after the lock is released. A listener
 * added after the outcome is settled is dispatched at once if it matches that outcome.
 * onSuccessTask chains work by copying a continuation task's outcome into a new SettableTask. The
 * overloads without an executor post callbacks to the main thread.
 */
package com.facebook.portal.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import java.util.concurrent.Executor;

/**
 * Thread-safe Task implementation.
 *
 * @param <T> the type of the result that this Task resolves. If the task does not resolve any
 *            result, then this should be @{@link Void}.
 */
public class SettableTask<T> implements Task<T> {

  /**
   * Used by the overloads that take no executor; it posts to the main looper, so those callbacks
   * run later on the main thread and never inline in the caller.
   */
  private final Executor mUiExecutor = new UIExecutor();

  // ===========================================================================
  //  Mutable state. Everything should be protected by synchronizing the
  //  instance of SettableTask.
  // ===========================================================================
  @GuardedBy("this")
  private boolean mIsCanceled;

  /**
   * Set only by setSuccess or setFailure, never by cancel; once it is true, both setters throw and
   * cancel does nothing.
   */
  @GuardedBy("this")
  private boolean mIsComplete;

  /**
   * Set together with mIsComplete in setSuccess, so a true value implies the result is final and
   * readable.
   */
  @GuardedBy("this")
  private boolean mIsSuccessful;

  @GuardedBy("this")
  @Nullable
  private T mResult;

  /**
   * Stays null after setSuccess, which is why getException returns null on a successful task.
   */
  @GuardedBy("this")
  @Nullable
  private Exception mException;

  /**
   * Each list exists only while the task is pending and someone has registered; flushAllListeners
   * nulls all four once any outcome is set, so later registrations are never stored here.
   */
  @GuardedBy("this")
  @Nullable
  private TaskListeners<OnCompleteListener<T>> mCompleteListeners;

  @GuardedBy("this")
  @Nullable
  private TaskListeners<OnSuccessListener<T>> mSuccessListeners;

  @GuardedBy("this")
  @Nullable
  private TaskListeners<OnFailureListener> mFailureListeners;

  @GuardedBy("this")
  @Nullable
  private TaskListeners<OnCanceledListener> mCancelListeners;

  @Override
  @Nullable
  public synchronized Exception getException() {
    if (!mIsComplete) {
      throw new IllegalStateException("You cannot get the exception on an un-complete task.");
    }
    return mException;
  }

  @Override
  @Nullable
  public synchronized T getResult() {
    if (!mIsComplete) {
      throw new IllegalStateException("You cannot get the result on an un-complete task.");
    }

    // A complete but unsuccessful task has its stored exception wrapped, e.g. setFailure(new
    // IOException()) makes getResult throw RuntimeExecutionException with that IOException as
    // cause.
    if (!mIsSuccessful) {
      throw new RuntimeExecutionException(mException);
    }

    return mResult;
  }

  @Override
  public synchronized boolean isCanceled() {
    return mIsCanceled;
  }

  @Override
  public synchronized boolean isComplete() {
    return mIsComplete;
  }

  @Override
  public synchronized boolean isSuccessful() {
    return mIsSuccessful;
  }

  @Override
  public void addOnCompleteListener(
      Executor executor,
      OnCompleteListener<T> listener) {
    if (executor == null) {
      throw new NullPointerException("Executor cannot be null");
    }
    if (listener == null) {
      throw new NullPointerException("Listener cannot be null");
    }

    // The state is snapshotted under the lock and the listener is dispatched after it is released,
    // so an executor that runs commands inline does not call listener code while this monitor is
    // held.
    boolean isComplete;
    synchronized (this) {
      isComplete = mIsComplete;
      // setSuccess and setFailure return early on a canceled task, so it never becomes complete; a
      // listener added after cancel is therefore neither stored nor called.
      if (!isComplete && !mIsCanceled) {
        if (mCompleteListeners == null) {
          mCompleteListeners = new TaskListeners<>();
        }

        mCompleteListeners.add(executor, listener);
      }
    }

    if (isComplete) {
      onComplete(executor, listener);
    }
  }

  /**
   * The synchronized modifier only re-enters the same monitor that the executor overload takes,
   * since Java monitors are reentrant.
   */
  @Override
  public synchronized void addOnCompleteListener(OnCompleteListener<T> listener) {
    addOnCompleteListener(mUiExecutor, listener);
  }

  @Override
  public void addOnSuccessListener(
      Executor executor,
      OnSuccessListener<T> listener) {
    if (executor == null) {
      throw new NullPointerException("Executor cannot be null");
    }
    if (listener == null) {
      throw new NullPointerException("Listener cannot be null");
    }

    boolean isSuccessful;
    synchronized (this) {
      // Reading mIsSuccessful alone is enough because it only becomes true together with
      // mIsComplete. The later getResult call cannot throw, because a settled outcome never
      // changes again.
      isSuccessful = mIsSuccessful;
      if (!mIsComplete && !mIsCanceled) {
        if (mSuccessListeners == null) {
          mSuccessListeners = new TaskListeners<>();
        }

        mSuccessListeners.add(executor, listener);
      }
    }

    if (isSuccessful) {
      onSuccess(executor, listener, getResult());
    }
  }

  @Override
  public synchronized void addOnSuccessListener(OnSuccessListener<T> listener) {
    addOnSuccessListener(mUiExecutor, listener);
  }

  @Override
  public void addOnFailureListener(
      Executor executor,
      OnFailureListener listener) {
    if (executor == null) {
      throw new NullPointerException("Executor cannot be null");
    }
    if (listener == null) {
      throw new NullPointerException("Listener cannot be null");
    }

    boolean isFailure;
    synchronized (this) {
      // A pending task is not a failure; only complete and not successful counts. Like the other
      // listeners, this one is stored only while the task is pending.
      isFailure = mIsComplete && !mIsSuccessful;
      if (!mIsComplete && !mIsCanceled) {
        if (mFailureListeners == null) {
          mFailureListeners = new TaskListeners<>();
        }

        mFailureListeners.add(executor, listener);
      }
    }

    // On a failed task getException returns the exception that was passed to setFailure.
    if (isFailure) {
      onFailure(executor, listener, getException());
    }
  }

  @Override
  public synchronized void addOnFailureListener(OnFailureListener listener) {
    addOnFailureListener(mUiExecutor, listener);
  }

  @Override
  public void addOnCancelListener(
      Executor executor,
      OnCanceledListener listener) {
    if (executor == null) {
      throw new NullPointerException("Executor cannot be null");
    }
    if (listener == null) {
      throw new NullPointerException("Listener cannot be null");
    }

    boolean isCanceled;
    synchronized (this) {
      isCanceled = mIsCanceled;
      // cancel returns early once the task is complete, so a listener added to a succeeded or
      // failed task is dropped without ever being called.
      if (!isCanceled && !mIsComplete) {
        if (mCancelListeners == null) {
          mCancelListeners = new TaskListeners<>();
        }

        mCancelListeners.add(executor, listener);
      }
    }

    if (isCanceled) {
      onCanceled(executor, listener);
    }
  }

  @Override
  public synchronized void addOnCancelListener(OnCanceledListener listener) {
    addOnCancelListener(mUiExecutor, listener);
  }

  @Override
  public <O> Task<O> onSuccessTask(SuccessContinuation<T, O> successContinuation) {
    return onSuccessTask(mUiExecutor, successContinuation);
  }

  @Override
  public <O> Task<O> onSuccessTask(
      Executor executor,
      final SuccessContinuation<T, O> successContinuation) {
    // The returned task mirrors the chain. If this task fails, that failure is passed on without
    // calling the continuation. If it succeeds, the continuation runs on the given executor and
    // the task it returns is linked in. If it is canceled, the returned task is canceled too.
    // Example: Tasks.forResult(2) with a continuation returning Tasks.forResult(4) later resolves
    // to 4.
    final SettableTask<O> resultTask = new SettableTask<>();

    addOnCompleteListener(
        executor,
        new OnCompleteListener<T>() {
          @Override
          public void onComplete(Task<T> task) {
            if (!task.isSuccessful()) {
              resultTask.setFailure(task.getException());
              return;
            }

            // getResult cannot throw here because the check above proved the task succeeded.
            Task<O> continueTask = successContinuation.then(task.getResult());
            linkTasks(continueTask, resultTask);
          }
        });

    addOnCancelListener(
        executor,
        new OnCanceledListener() {
          @Override
          public void onCanceled() {
            resultTask.cancel();
          }
        });

    return resultTask;
  }

  /**
   * The destination's final state is copied from the source through the source's default
   * overloads, so for a SettableTask source the copy happens on the main thread.
   */
  private static <O> void linkTasks(Task<O> sourceTask, final SettableTask<O> destinationTask) {
    sourceTask.addOnCompleteListener(
        new OnCompleteListener<O>() {
          @Override
          public void onComplete(Task<O> task) {
            if (task.isSuccessful()) {
              destinationTask.setSuccess(task.getResult());
            } else {
              destinationTask.setFailure(task.getException());
            }
          }
        });

    sourceTask.addOnCancelListener(
        new OnCanceledListener() {
          @Override
          public void onCanceled() {
            destinationTask.cancel();
          }
        });
  }

  /**
   * At most one outcome per task: a second setSuccess or setFailure throws, while a call after
   * cancel is ignored, so a cancel that gets the lock first wins.
   */
  public void setSuccess(@Nullable T result) {
    TaskListeners<OnSuccessListener<T>> successListeners;
    TaskListeners<OnCompleteListener<T>> completeListeners;
    synchronized (this) {
      if (mIsComplete) {
        throw new IllegalStateException("Task is already complete");
      }

      if (mIsCanceled) {
        return;
      }

      mResult = result;
      mIsSuccessful = true;
      mIsComplete = true;

      // The lists are captured before flushAllListeners nulls the fields, because dispatch happens
      // only after the lock is released.
      successListeners = mSuccessListeners;
      completeListeners = mCompleteListeners;
      flushAllListeners();
    }

    // Success listeners go to their executors before complete listeners; with the main-thread
    // executor both sets are posted in this order, so the onSuccess callbacks run first.
    onSuccess(successListeners, result);
    onComplete(completeListeners);
  }

  private void onSuccess(
      @Nullable TaskListeners<OnSuccessListener<T>> listeners,
      @Nullable final T result) {
    if (listeners == null) {
      return;
    }
    // TaskListeners iterates a copy-on-write list, but no additions can occur here since the
    // fields were already nulled under the lock.
    listeners.iterate(
        new TaskListeners.Apply<OnSuccessListener<T>>() {
          @Override
          public void apply(Executor executor, OnSuccessListener<T> listener) {
            onSuccess(executor, listener, result);
          }
        });
  }

  private void onSuccess(
      Executor executor,
      final OnSuccessListener<T> listener,
      @Nullable final T result) {
    executor.execute(
        new Runnable() {
          @Override
          public void run() {
            listener.onSuccess(result);
          }
        });
  }

  /**
   * Same rules as setSuccess: it throws if the task is already complete and does nothing if it was
   * canceled.
   */
  public void setFailure(final Exception exception) {
    TaskListeners<OnFailureListener> failureListeners;
    TaskListeners<OnCompleteListener<T>> completeListeners;
    synchronized (this) {
      if (mIsComplete) {
        throw new IllegalStateException("Task is already complete");
      }

      if (mIsCanceled) {
        return;
      }

      mException = exception;
      mIsSuccessful = false;
      mIsComplete = true;

      failureListeners = mFailureListeners;
      completeListeners = mCompleteListeners;
      flushAllListeners();
    }

    onFailure(failureListeners, exception);
    onComplete(completeListeners);
  }

  private void onFailure(
      @Nullable TaskListeners<OnFailureListener> listeners,
      final Exception exception) {
    if (listeners == null) {
      return;
    }

    listeners.iterate(
        new TaskListeners.Apply<OnFailureListener>() {
          @Override
          public void apply(Executor executor, OnFailureListener listener) {
            onFailure(executor, listener, exception);
          }
        });
  }

  private void onFailure(
      Executor executor,
      final OnFailureListener listener,
      final Exception exception) {
    executor.execute(
        new Runnable() {
          @Override
          public void run() {
            listener.onFailure(exception);
          }
        });
  }

  /**
   * Does nothing on a complete task. A second cancel finds mCancelListeners already null, so no
   * listener fires twice.
   */
  public void cancel() {
    TaskListeners<OnCanceledListener> canceledListeners;
    synchronized (this) {
      if (mIsComplete) {
        return;
      }

      mIsCanceled = true;
      canceledListeners = mCancelListeners;
      flushAllListeners();
    }

    onCanceled(canceledListeners);
  }

  private void onCanceled(@Nullable TaskListeners<OnCanceledListener> listeners) {
    if (listeners == null) {
      return;
    }

    listeners.iterate(
        new TaskListeners.Apply<OnCanceledListener>() {
          @Override
          public void apply(Executor executor, OnCanceledListener listener) {
            onCanceled(executor, listener);
          }
        });
  }

  private void onCanceled(Executor executor, final OnCanceledListener listener) {
    executor.execute(
        new Runnable() {
          @Override
          public void run() {
            listener.onCanceled();
          }
        });
  }

  private void onComplete(@Nullable TaskListeners<OnCompleteListener<T>> listeners) {
    if (listeners == null) {
      return;
    }

    listeners.iterate(
        new TaskListeners.Apply<OnCompleteListener<T>>() {
          @Override
          public void apply(Executor executor, OnCompleteListener<T> listener) {
            onComplete(executor, listener);
          }
        });
  }

  private void onComplete(Executor executor, final OnCompleteListener<T> listener) {
    executor.execute(
        new Runnable() {
          @Override
          public void run() {
            // The listener receives this task. getResult and getException no longer throw on it,
            // because complete listeners are only dispatched after mIsComplete is set.
            listener.onComplete(SettableTask.this);
          }
        });
  }

  /**
   * Callers already hold this monitor, and reentrancy lets this synchronized method acquire it
   * again.
   */
  private synchronized void flushAllListeners() {
    mSuccessListeners = null;
    mFailureListeners = null;
    mCompleteListeners = null;
    mCancelListeners = null;
  }

  /**
   * Adapts the main-thread Handler to Executor; each command is queued in the order it is posted.
   */
  private static class UIExecutor implements Executor {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
      mHandler.post(command);
    }
  }
}
