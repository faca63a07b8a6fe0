package app.tags;

import ki.a_2;

import xh.b_2;

public final class AddTagViewModelKey implements a_2 {
    public static String getKey() {
        // The key comes from b_2.c applied to the add-tag view-model class name.
        return b_2.c(AddTagViewModelName.getClassName());
    }
}
