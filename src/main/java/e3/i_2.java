/*
 * Static entry points around font loading. a returns a Typeface for given font entries, passing
 * them on with a fixed last argument of 0. b returns a query result for a request. c returns a
 * Typeface either by a blocking fetch with a timeout or by a non-blocking call, reporting through
 * a callback paired with the given Handler. The nested classes hold one font entry, a status code
 * with its entries, and the callback base.
 */
package e3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

public class i_2 {

    public static Typeface a(Context context, CancellationSignal cancellationSignal,
            b_2[] fonts) {
        return androidx.core.graphics.f_2.b(context, cancellationSignal, fonts, 0);
    }

    public static a_2 b(Context context,
            CancellationSignal cancellationSignal, g_2 request)
            throws PackageManager.NameNotFoundException {
        return e_2.e(context, request, cancellationSignal);
    }

    public static Typeface c(Context context, g_2 request,
            int style, final boolean isBlockingFetch, int timeout,
            final Handler handler, final c_2 cb) {
        // The callback and handler are wrapped once, before the branch, so both paths report
        // through the same wrapper.
        e3.a_2 newCallback = new e3.a_2(cb,
                handler);
        // Only the blocking branch uses timeout. The other branch ignores it and passes null as
        // its fourth argument.
        if (isBlockingFetch) {
            return h_2.e(context, request, newCallback, style, timeout);
        } else {
            return h_2.d(context, request, style, null, newCallback);
        }
    }

    /**
     * One font entry, immutable after construction. Getters map d to the uri, c to the ttc index,
     * e to the weight, f to italic and b to the result code.
     */
    public static class b_2 {
        private final Uri a;
        private final int b;
        private final int c;
        private final boolean d;
        private final int e;

        public Uri d() {
            return a;
        }

        public int c() {
            return b;
        }

        public int e() {
            return c;
        }

        public boolean f() {
            return d;
        }

        public int b() {
            return e;
        }

        @Deprecated
        public b_2(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // The uri is passed through g3.h_2.g before it is stored.
            a = g3.h_2.g(uri);
            b = ttcIndex;
            c = weight;
            d = italic;
            e = resultCode;
        }

        static b_2 a(Uri uri, int ttcIndex, int weight, boolean italic,
                int resultCode) {
            return new b_2(uri, ttcIndex, weight, italic, resultCode);
        }
    }

    /**
     * Result of a font family query: a status code and the fonts found.
     */
    public static class a_2 {
        private final int a;
        private final b_2[] b;

        @Deprecated
        public a_2(int statusCode, b_2[] fonts) {
            a = statusCode;
            b = fonts;
        }

        public int c() {
            return a;
        }

        /**
         * Returns the stored array itself, so changes a caller makes to it show in this result.
         */
        public b_2[] b() {
            return b;
        }

        static a_2 a(int statusCode, b_2[] fonts) {
            return new a_2(statusCode, fonts);
        }
    }

    /**
     * Both methods throw NullPointerException through throw null, so a callback passed to c must
     * override each method it can receive.
     */
    public static class c_2 {
        public void b(Typeface typeface) {
            throw null;
        }

        public void a(int reason) {
            throw null;
        }
    }
}
