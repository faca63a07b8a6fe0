/*
 * Groups three lookup maps from integer codes to strings.
 */
package app.camera.encoding

data class Constants(
    val exposureCompenstaion: Map<Int, String>,
    val errorCode: Map<Int, String>,
    val timelapseArrows: Map<Int, String>,
)
