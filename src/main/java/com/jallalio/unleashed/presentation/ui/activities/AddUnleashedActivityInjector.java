package com.jallalio.unleashed.presentation.ui.activities;

// Injects the dependencies of an AddUnleashedActivity.
public interface AddUnleashedActivityInjector {
  /**
   * Called at most once per activity, guarded by the base class's injected flag.
   */
  void inject(AddUnleashedActivity activity);
}
