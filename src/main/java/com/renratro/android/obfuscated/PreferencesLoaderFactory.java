/*
 * Loads SharedPreferences on a background thread. loadPreferences wraps a PreferencesLoader in a
 * FutureTask, queues it on the factory's executor and returns the future at once. The loader's
 * call fetches the private-mode preferences, hands them to the optional listener, then completes
 * the future with them.
 */
package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class PreferencesLoaderFactory {

  /**
   * A single thread shared by all loads from this factory, so they run one at a time in submission
   * order.
   */
  public final Executor executor = Executors.newSingleThreadExecutor();

  public Future<SharedPreferences> loadPreferences(
      Context context, String preferencesName, PreferencesListener listener) {
    PreferencesLoader loader = new PreferencesLoader(context, preferencesName, listener);
    FutureTask<SharedPreferences> future = new FutureTask<>(loader);
    executor.execute(future);
    return future;
  }

  public interface PreferencesListener {
    void onPreferencesLoaded(SharedPreferences preferences);
  }

  public static class PreferencesLoader implements Callable<SharedPreferences> {

    public final Context context;
    public final String name;
    public final PreferencesListener listener;

    public PreferencesLoader(Context context, String name, PreferencesListener listener) {
      this.context = context;
      this.name = name;
      this.listener = listener;
    }

    @Override
    public SharedPreferences call() {
      SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
      // The listener runs on the executor thread before the future completes, so get() returns
      // only after the listener has returned.
      if (listener != null) {
        listener.onPreferencesLoaded(preferences);
      }
      return preferences;
    }
  }
}
