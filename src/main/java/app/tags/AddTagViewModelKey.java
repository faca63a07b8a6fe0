package app.tags;

import dagger.internal.Factory;
<<<<<<< HEAD
import dagger.internal.Preconditions;

=======

import dagger.internal.Preconditions;

>>>>>>> orphans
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
