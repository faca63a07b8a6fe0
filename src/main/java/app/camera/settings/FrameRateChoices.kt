/*
 * Lists the frame-rate options as integers, ascending from 10 to 60.
 */
package app.camera.settings

object FrameRateChoices{
    private val frameRateChoices = listOf(10,15,24,25, 30, 48, 50, 60)
    val choices: List<Int> = frameRateChoices
}
