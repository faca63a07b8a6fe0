package com.jallalio.unleashed.presentation.ui.activities;

// Injects the dependencies of an OnBoardingEntaggedActivity.
public interface OnBoardingEntaggedActivityInjector {
  /**
   * Called at most once per activity, guarded by the base class's injected flag.
   */
  void inject(OnBoardingEntaggedActivity activity);
}
