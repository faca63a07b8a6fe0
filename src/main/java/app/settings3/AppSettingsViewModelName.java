package app.settings3;

public final class AppSettingsViewModelName {
    /**
     * Fully qualified view-model class name that AppSettingsViewModelKey.getKey() returns.
     */
    public static String getClassName() {
        return "com.jallalio.unleashed.presentation.ui.fragments.info.settings.app.AppSettingsViewModel";
    }
}
