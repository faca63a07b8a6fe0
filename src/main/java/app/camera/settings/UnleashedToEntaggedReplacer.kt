/*
 * Reverse transform of the other replacer; it maps three case forms back, and any other match
 * becomes empty.
 */
package app.camera.settings

internal val UnleashedToEntaggedReplacer = { matchResult: MatchResult ->
    when (matchResult.value) {
        "unleashed" -> "entagged"
        "UNLEASHED" -> "ENTAGGED"
        "Unleashed" -> "Entagged"
        else -> ""
    }
}
