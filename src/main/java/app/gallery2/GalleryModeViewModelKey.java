/*
 * Supplies GalleryModeViewModelName's class name; get() and the static getKey() return the same
 * non-null-checked value.
 */
package app.gallery2;

import dagger.internal.Preconditions;

public final class GalleryModeViewModelKey implements dagger.internal.Factory<String> {
  @Override
  public String get() {
    return getKey();
  }

  public static String getKey() {
    return Preconditions.checkNotNullFromProvides(GalleryModeViewModelName.getClassName());
  }
}
