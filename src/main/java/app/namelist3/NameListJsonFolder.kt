/*
 * Gson model of a titled folder whose list holds further entries, so folders can nest.
 */
package app.namelist3

import com.google.gson.annotations.SerializedName

data class NameListJsonFolder(
    @SerializedName("title") val title: String? = null,
    @SerializedName("list") val nameListJsonContainers: List<NameListJsonContainer> = emptyList()
)
