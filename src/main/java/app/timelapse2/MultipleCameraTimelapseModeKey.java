package app.timelapse2;

import ki.a_2;

import xh.b_2;

public final class MultipleCameraTimelapseModeKey implements a_2 {
    public static String getKey() {
        // The key comes from b_2.c applied to the timelapse view-model class name.
        return b_2.c(MultipleCameraTimelapseModeName.getClassName());
    }
}
