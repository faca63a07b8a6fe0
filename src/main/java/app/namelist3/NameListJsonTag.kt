/*
 * Gson model of one tag: title, done flag and code, each null when absent.
 */
package app.namelist3

import com.google.gson.annotations.SerializedName

data class NameListJsonTag(
    @SerializedName("title") val title: String? = null,
    @SerializedName("is_done") val isDone: Boolean? = null,
    @SerializedName("code") val code: String? = null
)
