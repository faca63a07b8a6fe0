/*
 * Creates an ImageWriter through the static newInstance(Surface, int, int) method, looked up once
 * by reflection when the class loads. newInstance2 refuses to run below SDK 26 and wraps a
 * reflective invocation failure in a RuntimeException.
 */
package app.media;

import android.media.ImageWriter;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import androidx.core.util.Preconditions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ImageWriterCompat {
    /**
     * Stays null when the lookup throws NoSuchMethodException, because that failure is only
     * logged.
     */
    private static Method newInstanceMethod;

    // Looks up ImageWriter.newInstance(Surface, int, int) once, reflectively
    static {
        try {
            ImageWriterCompat.newInstanceMethod = ImageWriter.class.getMethod("newInstance", Surface.class, int.class, int.class);
        } catch (NoSuchMethodException e) {
            Log.i("ImageWriterCompatApi26", "Unable to initialize via reflection.", e);
        }
    }

    static ImageWriter newInstance2(Surface surface, int maxImages, int format) {
        ReflectiveOperationException exception = null;
        if(Build.VERSION.SDK_INT < 26) {
            throw new RuntimeException("Unable to invoke newInstance(Surface, int, int) via reflection.", exception);
        }

        try {
            // The target is static, so the receiver passed is null; a null result fails
            // checkNotNull.
            return ((ImageWriter)Preconditions.checkNotNull(ImageWriterCompat.newInstanceMethod.invoke(null, surface, maxImages, format)));
        }
        catch (IllegalAccessException | InvocationTargetException e) {
            exception = e;
        }
       throw new RuntimeException("Unable to invoke newInstance(Surface, int, int) via reflection.", exception);
    }
}
