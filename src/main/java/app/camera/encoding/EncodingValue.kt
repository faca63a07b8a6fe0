/*
 * Holds one coded value with variants keyed by mounth, plus numeric and meta data.
 */
package app.camera.encoding

data class EncodingValue (
    val encodedValue: Int,
    val variants: Map<String, EncodingVariant>,
    val variantNumeric: Float?,
    val metaValues: List<String>,
    val metaErrorType: String?,
    val special: String?,
    val constant: String?
) {
    companion object

    /**
     * Takes the variant for a non-empty matching mounth, else "default", else the first; empty
     * variants make first() throw.
     */
    fun getVariant(mounth: String?): EncodingVariant? {
        return if (mounth != null && mounth.isNotEmpty() && variants.containsKey(mounth)) {
            variants[mounth] ?: throw IllegalStateException("")
        } else {
            // Not all values have "default" values
            variants["default"]
                // Find any other item
                ?: variants.values.first()
        }
    }
}
