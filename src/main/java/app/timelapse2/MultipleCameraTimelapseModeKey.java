package app.timelapse2;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

public final class MultipleCameraTimelapseModeKey implements Factory<String> {
    @Override
    public String get() {
        return getKey();
    }

    public static String getKey() {
        // The key is the timelapse view-model class name, checked non-null as a provided value.
        return Preconditions.checkNotNullFromProvides(MultipleCameraTimelapseModeName.getClassName());
    }
}
