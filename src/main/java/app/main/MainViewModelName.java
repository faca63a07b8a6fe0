package app.main;

/** Provides the main view model fully qualified class name. */
public final class MainViewModelName {
  /**
   * MainViewModelKey derives its key from this string, so it must match exactly.
   */
  public static String getClassName() {
    return "com.jallalio.unleashed.presentation.ui.activities.main.MainActivityViewModel";
  }
}
