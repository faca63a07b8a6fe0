package app.timelapse;

import injection.keys.ViewModelKey;

import injection.naming.ClassNameHelper;

/**
 * Provides the key for the timelapse mode ViewModel.
 */
public final class TimelapseModeViewModelKey implements ViewModelKey {
    public static String viewModelKey() {
        // Derived from the name string above, so the two change together.
        return ClassNameHelper.getClassName(TimelapseModeViewModelNames.viewModelClassName());
    }
}
