/*
 * Supplies ManageUnleashedsViewModelName's class name; get() and the static getKey() return the
 * same non-null-checked value.
 */
package app.manage;

import dagger.internal.Preconditions;

public final class ManageUnleashedsViewModelKey implements dagger.internal.Factory<String> {
  @Override
  public String get() {
    return getKey();
  }

  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(ManageUnleashedsViewModelName.getClassName());
  }
}
