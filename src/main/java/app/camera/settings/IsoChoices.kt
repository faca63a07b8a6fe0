/*
 * Offers six ISO values as strings, from lowest to highest.
 */
package app.camera.settings

object IsoChoices {
    private val isoChoices = listOf("10", "50", "100", "500", "1000", "5000")
    val choices: List<String> = isoChoices
}
