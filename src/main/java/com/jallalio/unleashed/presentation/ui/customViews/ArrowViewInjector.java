/*
 * Implemented by the component InjectableTextView casts to, to inject a
 * TimelapseSettingsArrowView.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

public interface ArrowViewInjector {
    void inject(TimelapseSettingsArrowView view);
}
