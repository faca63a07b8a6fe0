package app.manage;

/** Provides the manageUnleasheds view model fully qualified class name. */
public final class ManageUnleashedsViewModelName {
  /**
   * ManageUnleashedsViewModelKey derives its key from this string, so it must match exactly.
   */
  public static String getClassName() {
    return "com.jallalio.unleashed.presentation.ui.fragments.manage.unleasheds.ManageUnleashedsViewModel";
  }
}
