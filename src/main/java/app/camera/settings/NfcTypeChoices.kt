/*
 * Provides the NFC type labels, beginning with All and followed by three standard families.
 */
package app.camera.settings

object NfcTypeChoices {
    private val nfcTypeChoices =
        listOf(
            "All",
            "ISO 14443 (ISO 7816, NfcA, NfcB, Mifare)",
            "ISO 18092 (NfcF, JIS 6319-4, Felica)",
            "ISO 15693 (NfcV)",
        )
    /**
     * The getter returns the same private list on every access.
     */
    val choices: List<String>
        get() = nfcTypeChoices
}
