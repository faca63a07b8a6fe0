/*
 * Maps a delimiter name to its separator symbol. It builds the name-to-symbol table on first use
 * and falls back to a comma for any unknown name.
 */
package app.device.decode

object DelimiterProvider {
    private val delimiters: List<Pair<String, String>> by lazy {
        listOf(
            "delimiterComma" to ",",
            "delimiterDash" to "-",
            "delimiterSemicolon" to ";",
            "delimiterPeriod" to ".",
            "delimiterColon" to ":",
            "delimiterAmpersand" to "&",
        )
    }

    /**
     * Find a delimiter by name, defaulting to comma ','
     */
    fun getDelimiterByName(name: String) = delimiters.toList().find { it.first == name }?.second ?: ","
}
