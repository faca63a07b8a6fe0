/*
 * Gson model of one list entry with an optional tag and an optional folder; hasItem checks only
 * the tag.
 */
package app.namelist3

import com.google.gson.annotations.SerializedName

data class NameListJsonContainer(
    @SerializedName("tag") val item: NameListJsonTag? = null,
    @SerializedName("tag_folder") val nameListJsonFolder: NameListJsonFolder? = null
) {

    fun hasItem(): Boolean {
        return item != null
    }
}
