/*
 * Looks up entries of one named collection by integer code; each getter returns null for an
 * unknown code.
 */
package app.camera.encoding

import app.camera.format.valueFallbackText

data class EncodingCollection(
    val name: String,
    val encodedValues: Map<Int, EncodingValue>,
    val specialValueStart: Int?,
    val sortOrder: String?,
    val specialValuesPosition: String?,
    val specialValuesSortOrder: String?
) {
    fun getErrorType(value: Int): String? {
        return encodedValues[value]?.metaErrorType
    }

    fun getMetaValues(value: Int): List<String>? {
        return encodedValues[value]?.metaValues
    }

    fun getVariantNumeric(value: Int): Float? {
        return encodedValues[value]?.variantNumeric
    }

    /**
     * returns: user message and type for the value (user message first)
     */
    fun resolveValue(value: Int, mounth: String?, language: String?): Pair<String, String> {
        // Picks the variant by mounth, then the text by language; an unknown code such as 7 gives
        // Pair(valueFallbackText(7), "text").
        return encodedValues[value]?.getVariant(mounth)?.localize(language)
            ?: Pair(valueFallbackText(value), "text")
    }
}
