/*
 * Turns each tag ID from a flow into a hex string and hands it to the view model. A non-null ID is
 * reversed when the RFID byte order setting is "Reversed", joined as lowercase hex, shown in
 * uppercase as the SCANNED state and sent lowercase as a barcode. A null value means the tag was
 * filtered out, so foreground scanning is switched back on to wait for another tag.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.norteTia

import app.gallery.AppSettingsManager
import app.logging.Logger
import kotlinx.coroutines.flow.FlowCollector

internal class NfcTagCollector(
    private val model: NorteTiaViewModel,
    private val appSettingsManager: AppSettingsManager,
) : FlowCollector<ByteArray?> {

    override suspend fun emit(value: ByteArray?) {
        if (value != null) {
            // With "Reversed", bytes 04 A1 become "a104". The UI shows "A104", while sendBarcode
            // gets the lowercase form.
            val filteredValue = when (appSettingsManager.getRfidByteOrder()) {
                "Reversed" -> value.reversedArray()
                else -> value
            }

            val formattedValue = filteredValue.joinToString("", transform = HexByteFormatter::format)

            // Logs the character codes of the hex text, not the tag bytes, so the text "a1" is
            // logged as [61, 31].
            Logger.write("write scanned string from NFC: ${formattedValue.toByteArray().map { "%02x".format(it) }}")

            val scannedString = formattedValue.uppercase()
            model.setUiStateIfChanged(NorteTiaViewModel.UiState.SCANNED(scannedString))
            model.sendBarcode(formattedValue)
        } else {
            Logger.warn("Scanned tag is filtered out by settings.")
            model.getNFCManager().enableForeground()
        }
    }
}
