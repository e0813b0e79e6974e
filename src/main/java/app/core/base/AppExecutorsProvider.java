package app.core.base;

import g.b.b_2;

public final class AppExecutorsProvider implements b_2 {

  @Override
  public Object get() {
    return new AppExecutors();
  }

  public static final AppExecutorsProvider INSTANCE = new AppExecutorsProvider();
}
