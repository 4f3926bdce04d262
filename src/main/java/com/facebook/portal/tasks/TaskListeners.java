package com.facebook.portal.tasks;

import android.util.Pair;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Just a simple wrapper around a list that keeps tracks of the listeners attached to a specific
 * task property (success, fail, cancel or complete).
 */
class TaskListeners<T> {

  /**
   * A copy-on-write list lets iterate walk a snapshot that is not disturbed by adds made during
   * dispatch.
   */
  private final List<Pair<Executor, T>> mListeners = new CopyOnWriteArrayList<>();

  public void add(Executor executor, T listener) {
    mListeners.add(new Pair(executor, listener));
  }

  public void iterate(Apply<T> apply) {
    for (Pair<Executor, T> pair : mListeners) {
      apply.apply(pair.first, pair.second);
    }
  }

  public interface Apply<T> {
    void apply(Executor executor, T listener);
  }
}
