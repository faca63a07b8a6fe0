package app.main;

import xh.b_2;

public final class MainViewModelKey implements ki.a_2 {
  public static String getKey() {
    // The key is recomputed from the class name on every call.
    return b_2.c(MainViewModelName.getClassName());
  }
}
