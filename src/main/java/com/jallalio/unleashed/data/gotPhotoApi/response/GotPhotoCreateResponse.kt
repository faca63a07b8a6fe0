/*
 * Gson fills the single resource_id field from a JSON response, and @Keep preserves it.
 */
package com.jallalio.unleashed.data.gotPhotoApi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GotPhotoCreateResponse(
    @SerializedName("resource_id") val resource_id: String
)
