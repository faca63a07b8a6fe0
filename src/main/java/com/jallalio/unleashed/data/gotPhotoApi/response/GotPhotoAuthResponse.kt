/*
 * Gson fills these three fields from the JSON keys access_token, expires_in and refresh_token, and
 * @Keep preserves them through shrinking.
 */
package com.jallalio.unleashed.data.gotPhotoApi.response

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GotPhotoAuthResponse(
    @SerializedName("access_token") val access_token: String,
    @SerializedName("expires_in") val expires_in: Long,
    @SerializedName("refresh_token") val refresh_token: String
)
