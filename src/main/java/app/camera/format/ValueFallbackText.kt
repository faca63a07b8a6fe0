package app.camera.format

import java.util.Locale

/**
 * Text shown for a coded value the encoding table does not know: the code as two or more hex
 * digits, so 171 gives "0xab".
 */
fun valueFallbackText(value: Int): String = String.format(Locale.ENGLISH, "0x%02x", value)
