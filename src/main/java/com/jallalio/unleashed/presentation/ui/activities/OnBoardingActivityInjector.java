package com.jallalio.unleashed.presentation.ui.activities;

// Injects the dependencies of an OnBoardingActivity.
public interface OnBoardingActivityInjector {
  /**
   * Called at most once per activity, guarded by the base class's injected flag.
   */
  void inject(OnBoardingActivity activity);
}
