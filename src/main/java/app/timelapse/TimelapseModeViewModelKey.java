/*
 * Dagger factory whose get returns the timelapse mode ViewModel class name, passed through
 * checkNotNullFromProvides, for use as a key.
 */
package app.timelapse;

import dagger.internal.Factory;

import dagger.internal.Preconditions;

/**
 * Provides the key for the timelapse mode ViewModel.
 */
public final class TimelapseModeViewModelKey implements Factory<String> {
    @Override
    public String get() {
        return viewModelKey();
    }

    public static String viewModelKey() {
        return Preconditions.checkNotNullFromProvides(TimelapseModeViewModelNames.viewModelClassName());
    }
}
