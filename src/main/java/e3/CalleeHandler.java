package e3;

import android.os.Handler;
import android.os.Looper;

/** The handler on which a font request's result is delivered to its caller. */
class CalleeHandler {
    private CalleeHandler() {
    }

    /**
     * A handler on the calling thread's looper, or on the main looper when the calling thread has
     * none.
     */
    static Handler create() {
        Looper looper = Looper.myLooper();
        return new Handler(looper == null ? Looper.getMainLooper() : looper);
    }
}
