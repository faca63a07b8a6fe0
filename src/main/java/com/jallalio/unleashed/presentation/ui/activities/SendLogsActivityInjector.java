package com.jallalio.unleashed.presentation.ui.activities;

// Injects the dependencies of a SendLogsActivity.
public interface SendLogsActivityInjector {
  /**
   * Called at most once per activity, guarded by the base class's injected flag.
   */
  void inject(SendLogsActivity activity);
}
