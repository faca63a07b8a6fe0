/*
 * Transform for Regex.replace that maps three case forms of one word; any other match becomes an
 * empty string.
 */
package app.camera.settings

internal val EntaggedToUnleashedReplacer = { matchResult: MatchResult ->
    when (matchResult.value) {
        "entagged" -> "unleashed"
        "ENTAGGED" -> "UNLEASHED"
        "Entagged" -> "Unleashed"
        else -> ""
    }
}
