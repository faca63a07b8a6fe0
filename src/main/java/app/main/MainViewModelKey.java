/*
 * Supplies MainViewModelName's class name as a string, failing through checkNotNullFromProvides if
 * it were null.
 */
package app.main;

import dagger.internal.Preconditions;

public final class MainViewModelKey implements dagger.internal.Factory<String> {
  @Override
  public String get() {
    return getKey();
  }

  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(MainViewModelName.getClassName());
  }
}
