package app.settings3;

import ki.a_2;

import xh.b_2;

public final class AppSettingsViewModelKey implements a_2 {
    /**
     * The key comes from b_2.c applied to the view-model class name.
     */
    public static String getKey() {
        return b_2.c(AppSettingsViewModelName.getClassName());
    }
}
