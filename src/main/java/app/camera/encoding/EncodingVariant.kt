/*
 * Pairs a value type with its texts keyed by language.
 */
package app.camera.encoding

import app.camera.settings.swapUnleashedEntagged

data class EncodingVariant(
    val type: String,
    val value: Map<String, String>
) {
    companion object

    /**
     * Picks the text for a non-empty matching language, else "default", else the first, passes it
     * through swapUnleashedEntagged and returns it before type.
     */
    fun localize(language: String?): Pair<String, String>? {
        return Pair(
            (
                if (language != null && language.isNotEmpty() && value.containsKey(language)) {
                    value[language] ?: throw IllegalStateException("")
                } else {
                    value["default"] ?: value.values.first()
                }).swapUnleashedEntagged(),
            type
        )
    }
}
