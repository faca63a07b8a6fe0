package app.gallery2;

/** Provides the galleryMode view model fully qualified class name. */
public final class GalleryModeViewModelName {
  /**
   * GalleryModeViewModelKey derives its key from this string, so it must match exactly.
   */
  public static String getClassName() {
    return "com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode.GalleryModeViewModel";
  }
}
