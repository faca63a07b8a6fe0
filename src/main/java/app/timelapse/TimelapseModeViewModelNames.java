package app.timelapse;

/**
 * The name of the timelapse mode ViewModel class.
 */
public final class TimelapseModeViewModelNames {
    public static String viewModelClassName() {
        // Must match the fully qualified name of the ViewModel class exactly.
        return "com.jallalio.unleashed.presentation.ui.fragments.main.intervalometer.TimelapseModeViewModel";
    }
}
