package com.jallalio.unleashed.presentation.ui.activities;

// Injects the dependencies of a SplashScreenActivity.
public interface SplashScreenActivityInjector {
  /**
   * Called at most once per activity, guarded by the base class's injected flag.
   */
  void inject(SplashScreenActivity activity);
}
