package app.settings3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppSettingsViewModelKey implements Factory<String> {
    @Override
    public String get() {
        return getKey();
    }

    /**
     * The key is the view-model class name, checked non-null as a provided value.
     */
    public static String getKey() {
        return Preconditions.checkNotNullFromProvides(AppSettingsViewModelName.getClassName());
    }
}
