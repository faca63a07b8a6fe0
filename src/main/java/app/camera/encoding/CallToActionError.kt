package app.camera.encoding

import tf.c_2

/**
 * Title and text, with their .de forms, are always required; the second screenshot list and texts
 * may be null.
 */
data class CallToActionError(
    @c_2("condition") val condition: String,
    @c_2("manufacturer") val manufacturer: Int?,
    @c_2("cameraModels") val cameraModels: List<Int>,

    @c_2("title") val title: String,
    @c_2("title.de") val titleDE: String,
    @c_2("screenshots") val screenShots: List<String>?,
    @c_2("text") val text: String,
    @c_2("text.de") val textDE: String,
    @c_2("screenshots1") val screenShots2: List<String>?,
    @c_2("text1") val text2: String?,
    @c_2("text1.de") val text2DE: String?,
)
