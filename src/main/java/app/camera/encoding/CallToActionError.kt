/*
 * Describes one call-to-action entry mapped from JSON by Gson: a condition, an optional
 * manufacturer and camera model ids, then default and German titles and texts, screenshots, and an
 * optional second text block.
 */
package app.camera.encoding

import com.google.gson.annotations.SerializedName

data class CallToActionError(
    @SerializedName("condition") val condition: String,
    @SerializedName("manufacturer") val manufacturer: Int?,
    @SerializedName("cameraModels") val cameraModels: List<Int>,

    @SerializedName("title") val title: String,
    @SerializedName("title.de") val titleDE: String,
    @SerializedName("screenshots") val screenShots: List<String>?,
    @SerializedName("text") val text: String,
    @SerializedName("text.de") val textDE: String,
    @SerializedName("screenshots1") val screenShots2: List<String>?,
    @SerializedName("text1") val text2: String?,
    @SerializedName("text1.de") val text2DE: String?,
)
