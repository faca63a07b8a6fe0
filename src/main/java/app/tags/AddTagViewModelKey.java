package app.tags;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AddTagViewModelKey implements Factory<String> {
    @Override
    public String get() {
        return getKey();
    }

    public static String getKey() {
        // The key is the add-tag view-model class name, checked non-null as a provided value.
        return Preconditions.checkNotNullFromProvides(AddTagViewModelName.getClassName());
    }
}
