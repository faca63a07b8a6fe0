package app.timelapse;

import androidx.annotation.NonNull;

import app.camera.settings.CameraSettingsProvider;

import app.devices.ResourceProvider;
import app.devices.ThemeValues;

import app.layout.TimelapseSettingsManager;

import app.crashlytics.CrashlyticsManager;

/**
 * Sets the injected fields of a TimelapseModeFragment.
 */
public final class TimelapseFragmentInjector {
    /** Injects the theme values into a TimelapseModeFragment. */
    public static void injectTimelapseSetting(
        @NonNull final TimelapseModeFragment timelapseModeFragment,
        @NonNull final ThemeValues themeValues
    ) {
        // Assigns the field directly, so the target fields must stay visible within this package.
        timelapseModeFragment.themeValues = themeValues;
    }

    /** Injects the crashlytics manager into a TimelapseModeFragment. */
    public static void injectCameraPreferences(
        @NonNull final TimelapseModeFragment timelapseModeFragment,
        @NonNull final CrashlyticsManager crashlyticsManager
    ) {
        // The only null guard here is the @NonNull annotation; there is no runtime check.
        timelapseModeFragment.crashlyticsManager = crashlyticsManager;
    }

    /** Injects the resource provider into a TimelapseModeFragment. */
    public static void injectTimelapseSession(
        @NonNull final TimelapseModeFragment timelapseModeFragment,
        @NonNull final ResourceProvider resourcesManager
    ) {
        timelapseModeFragment.resourcesManager = resourcesManager;
    }

    /** Injects the timelapse settings manager into a TimelapseModeFragment. */
    public static void injectViewModelFactory(
        @NonNull final TimelapseModeFragment timelapseModeFragment,
        @NonNull final TimelapseSettingsManager timelapseSettingsManager
    ) {
        // The stored field name differs from the parameter name; both are kept as declared.
        timelapseModeFragment.timelapseSettingsHelper = timelapseSettingsManager;
    }

    /** Injects the camera settings provider into a TimelapseModeFragment. */
    public static void injectCameraSettings(
        @NonNull final TimelapseModeFragment timelapseModeFragment,
        @NonNull final CameraSettingsProvider cameraSettingsProvider
    ) {
        // Each method sets exactly one field and has no other effect.
        timelapseModeFragment.uiDataProvider = cameraSettingsProvider;
    }
}
