/*
 * Passes p00.zbb to the nw constructor and ignores its c00 argument.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class o00 extends nw implements gy {
    o00(c00 ignored) {
        super(p00.zbb);
    }
}
