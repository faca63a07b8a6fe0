package app.camera.settings

import android.content.Context
import android.util.TypedValue
import kotlin.random.Random

private const val ALPHANUMERIC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"

/**
 * Generated codes use capitals and digits only, so they read back unambiguously as barcodes.
 */
private const val CODE_CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"

object DensityUtils {

    /**
     * Scales by the display density without rounding: 4 dp at density 2.0 gives 8.0 px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * A random code of length capitals and digits, e.g. "Q7K2M9XA" for 8.
     */
    @JvmStatic
    fun randomCode(length: Int): String = randomFrom(CODE_CHARACTERS, length)
}

fun Context.dipToPixels(dp: Float): Float = DensityUtils.dpToPx(this, dp)

/**
 * A random string of length letters (either case) and digits, e.g. "aB3x" for 4.
 */
fun randomString(length: Int): String = randomFrom(ALPHANUMERIC, length)

private fun randomFrom(characters: String, length: Int): String =
    (1..length).map { characters[Random.nextInt(characters.length)] }.joinToString("")
