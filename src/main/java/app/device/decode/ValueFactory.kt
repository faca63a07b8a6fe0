/*
 * Builds SettingValue objects that pair display text with a coded number. Most helpers put the
 * same UiValue in the first and last slots with null between. createConstantValue instead fetches
 * separate default and picker encodings from the table.
 */
package app.device.decode


import com.jallalio.unleashed.R
import app.camera.encoding.UiValue
import app.camera.model.CameraIconGlyphs
import app.devices.ResourceProvider
import app.settings2.ErrorCodeKey
import app.settings2.SettingValue
import table.EncodingTableManager

class ValueFactory(
    private val resourcesManager: ResourceProvider,
    private val encodingTableManager: EncodingTableManager,
) {
    private fun parseNumber(stringValue: String, fallback: Int?): Int {
        // Strips every non-digit and parses the rest, so "1/250" gives 1250 and "-3" gives 3. No
        // digits, or too many for an Int, falls back to the fallback value and then to 0.
        return Regex("[^0-9]").replace(stringValue, "").toIntOrNull() ?: fallback ?: 0
    }

    fun createDefaultText(): SettingValue {
        // Uses the dash resource with coded value 255, the same code createIcon uses.
        val uiValue = UiValue(resourcesManager.getString(R.string.dash), 255, kind = "text")
        return SettingValue(uiValue, null, uiValue)
    }

    fun createIcon(unicode: CameraIconGlyphs): SettingValue {
        val uiValue = UiValue(unicode.glyph, 255, kind = "icon")
        return SettingValue(uiValue, null, uiValue)
    }

    fun createValue(stringValue: String, codedValue: Int, kind: String = "text"): SettingValue {
        val uiValue = UiValue(stringValue, codedValue, kind = kind)
        return SettingValue(uiValue, null, uiValue)
    }

    /**
     * Wraps a text value. Without a coded value the code is parsed from the text's digits, as in
     * createNumberValue, so "1000" gives 1000 and "true" gives 0.
     */
    fun createSettingValue(stringValue: String, codedValue: Int?): SettingValue {
        return if (codedValue != null) createValue(stringValue, codedValue) else createNumberValue(stringValue)
    }

    fun createNumberValue(
        stringValue: String,
        fallback: Int? = null,
        kind: String = "text",
    ): SettingValue {
        val uiValue = UiValue(stringValue, parseNumber(stringValue, fallback), kind = kind)
        return SettingValue(uiValue, null, uiValue)
    }

    /**
     * Makes two table lookups for the same constant, one with kind "default" and one with kind
     * "picker".
     */
    fun createConstantValue(collectionName: String, constant: ErrorCodeKey): SettingValue {
        return SettingValue(
            encodingTableManager.findEncodingForConstant(
                collectionName,
                constant,
                kind = "default"
            ),
            null,
            picker = encodingTableManager.findEncodingForConstant(
                collectionName,
                constant,
                kind = "picker"
            )
        )
    }
}
