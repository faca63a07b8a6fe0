/*
 * Copies the error reporter into the checklist fragment's field. That field must stay non-private
 * for this same-package assignment to compile.
 */
package com.jallalio.unleashed.presentation.ui.fragments.addUnleashed;

import app.crashlytics.CrashlyticsManager;

public final class CheckListFragmentInjector {
  public static void setPresenter(CheckListFragment injectedFragment, CrashlyticsManager errorReporter) {
    injectedFragment.errorReporter = errorReporter;
  }
}
