/*
 * Writes the given ThemeValues into a TimelapseSettingsArrowView's colors field through one static
 * method, with no checks.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

import app.devices.ThemeValues;

public final class ArrowViewFieldInjector {

    public static void injectListener(TimelapseSettingsArrowView timelapseSettingsArrowView, ThemeValues themeValues) {
        timelapseSettingsArrowView.colors = themeValues;
    }
}
