/*
 * Barcode payload under DataKey.Data, with text, error code and declared length; hasValidLength
 * passes when the text is at least that long.
 */
package app.camera3

import app.settings2.ResourceKey

data class BarcodeDataContainer(val barcode: String, val errorCode: Int, val dataLength: Int) : ProtocolContainer(BarcodeDataContainer.getType()){
    companion object {
        fun getType(): ResourceKey {
            return ResourceKey.DataKey.Data
        }
    }
    fun hasValidLength(): Boolean {
        return barcode.length >= dataLength;
    }
}
