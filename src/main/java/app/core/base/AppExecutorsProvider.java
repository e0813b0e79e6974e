/*
 * Dagger factory whose get builds a new AppExecutors on every call and never caches one.
 */
package app.core.base;

import dagger.internal.Factory;

public final class AppExecutorsProvider implements Factory {

  @Override
  public Object get() {
    return new AppExecutors();
  }

  public static final AppExecutorsProvider INSTANCE = new AppExecutorsProvider();
}
