/*
 * Keeps one shared default instance, built in the static block and registered through sw.m, and
 * answers requests through q, whose integer selector chooses between reading or setting the zbj
 * byte, building a fresh instance, building a kl, or returning the shared instance.
 */
package com.google.android.gms.internal.mlkit_vision_text_bundled_common;

public final class ll extends pw {
    static final ll zbd;
    private int zbe;
    private bx zbi;
    private byte zbj;
    private long zbf;
    private ki_2 zbg;
    private si_2 zbh;

    static {
        final ll instance = zbd = new ll();
        sw.m(ll.class, instance);
    }

    private ll() {
        this.zbj = 2;
        this.zbi = sw.D();
    }

    @Override
    protected final Object q(final int n, final Object o, final Object o2) {
        switch (n - 1) {
            case 0: {
                return this.zbj;
            }
            case 2: {
                final Object[] array = {"", "", "", "", wi_2.class, ""};
                return sw.j(ll.zbd, "", array);
            }
            case 3: {
                return new ll();
            }
            case 4: {
                return new kl(null);
            }
            case 5: {
                return ll.zbd;
            }
            // Any selector not matched above, including n of 2, lands here: zbj becomes 0 when o
            // is null and 1 otherwise, replacing the 2 set by the constructor.
            default: {
                byte initialized;
                if (o == null) {
                    initialized = 0;
                }
                else {
                    initialized = 1;
                }
                this.zbj = initialized;
                return null;
            }
        }
    }
}
