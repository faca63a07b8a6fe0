package com.jallalio.unleashed.presentation.ui.activities;

// Injects the dependencies of a NotificationActivity.
public interface NotificationActivityInjector {
  /**
   * Called at most once per activity, guarded by the base class's injected flag.
   */
  void inject(NotificationActivity activity);
}
