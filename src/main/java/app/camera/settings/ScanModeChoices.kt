/*
 * Lists the two scan mode labels, with single scan first.
 */
package app.camera.settings

object ScanModeChoices {
    private val scanModeChoices = listOf("Single Scan", "Continuous Scan")
    val choices: List<String> = scanModeChoices
}
