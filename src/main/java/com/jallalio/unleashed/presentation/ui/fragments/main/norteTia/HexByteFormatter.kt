/*
 * Formats one byte as two lowercase hex digits, so 0x0A gives "0a".
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.norteTia

internal object HexByteFormatter {
    fun format(b: Byte): CharSequence = String.format("%02x", b)
}
