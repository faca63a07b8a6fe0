/*
 * Writes the given ThemeValues into a TimelapseSettingContainerView's colors field through one
 * static method, with no checks.
 */
package com.jallalio.unleashed.presentation.ui.customViews;

import app.devices.ThemeValues;

public final class ContainerViewFieldInjector {

    public static void injectListener(TimelapseSettingContainerView timelapseSettingContainerView, ThemeValues themeValues) {
        timelapseSettingContainerView.colors = themeValues;
    }
}
