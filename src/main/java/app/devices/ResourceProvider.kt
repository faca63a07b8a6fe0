package app.devices

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import app.camera.settings.swapUnleashedEntagged
import java.io.InputStream

/**
 * Provides android resources to classes without android dependencies.
 */
class ResourceProvider(private val context: Context) {

  fun getColor(@ColorRes resId: Int): Int {
    return ContextCompat.getColor(context, resId)
  }

  /**
   * Throws instead of returning null, so callers never handle a missing drawable.
   */
  fun getDrawable(@DrawableRes resId: Int): Drawable {
    return ContextCompat.getDrawable(context, resId)
      ?: throw IllegalArgumentException("Can't find drawable: $resId")
  }

  /**
   * Both string getters pass the result through swapUnleashedEntagged.
   */
  fun getString(@StringRes resId: Int): String {
    return context.getString(resId).swapUnleashedEntagged()
  }

  fun getString(@StringRes resId: Int, vararg formatArgs: Any): String =
    context.getString(resId, *formatArgs).swapUnleashedEntagged()

  /** The formatted string, as getString(resId, formatArgs). */
  fun getFormattedString(@StringRes resId: Int, vararg formatArgs: Any): String =
    getString(resId, *formatArgs)

  /**
   * Unlike getString, this text is returned without swapUnleashedEntagged, with styling kept.
   */
  fun getText(@StringRes resId: Int): CharSequence = context.getText(resId)

  fun openRawResource(@RawRes resId: Int): InputStream = context.resources.openRawResource(resId)

  fun getDimension(@DimenRes resId: Int): Float {
    return context.resources.getDimension(resId)
  }
}
