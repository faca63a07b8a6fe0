/*
 * Holds a read-only list of the strings "true" and "false".
 */
package app.camera.settings

object BooleanChoicesC {
    private val booleanChoices = listOf("true", "false")
    val choices: List<String> = booleanChoices
}
