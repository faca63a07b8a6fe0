package app.timelapse2;

public final class MultipleCameraTimelapseModeName {
    public static String getClassName() {
        // Fully qualified view-model class name that MultipleCameraTimelapseModeKey.getKey()
        // passes to Preconditions.checkNotNullFromProvides.
        return "com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.timelapseMode.MultipleCameraTimelapseModeViewModel";
    }
}
