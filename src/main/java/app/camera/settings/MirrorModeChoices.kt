/*
 * Lists the two mirror mode labels, with Standard first.
 */
package app.camera.settings

object MirrorModeChoices {
    private val mirrorModeChoices = listOf("Standard", "Reversed")
    val choices: List<String> = mirrorModeChoices
}
