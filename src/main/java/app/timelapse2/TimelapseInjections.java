/*
 * Static setters that write each injected dependency into one TimelapseModeFragment field, one
 * field per method.
 */
package app.timelapse2;

import app.camera.settings.CameraSettingsProvider;
import app.devices.ResourceProvider;
import app.gallery.VibrationHelper;

import app.crashlytics.CrashlyticsManager;

import table.EncodingTableManager;

public final class TimelapseInjections {
    /**
     * Field names do not match the parameter types: cameraRepository takes a CrashlyticsManager,
     * settingsStore an EncodingTableManager, analyticsTracker a CameraSettingsProvider and
     * navigationController a VibrationHelper.
     */
    public static void injectCameraRepository(TimelapseModeFragment fragment, CrashlyticsManager injectedField) {
        fragment.cameraRepository = injectedField;
    }

    public static void injectResourcesManager(TimelapseModeFragment fragment, ResourceProvider injectedField) {
        fragment.resourcesManager = injectedField;
    }

    public static void injectSettingsStore(TimelapseModeFragment fragment, EncodingTableManager injectedField) {
        fragment.settingsStore = injectedField;
    }

    public static void injectAnalyticsTracker(TimelapseModeFragment fragment, CameraSettingsProvider injectedField) {
        fragment.analyticsTracker = injectedField;
    }

    public static void injectNavigationController(TimelapseModeFragment fragment, VibrationHelper injectedField) {
        fragment.navigationController = injectedField;
    }
}
