package com.jallalio.unleashed.data.gotPhotoApi.response

import androidx.annotation.Keep
import tf.c_2

/**
 * Keep preserves these field names when the code is shrunk.
 */
@Keep
data class GotPhotoAuthResponse(
    @c_2("access_token") val access_token: String,
    @c_2("expires_in") val expires_in: Long,
    @c_2("refresh_token") val refresh_token: String
)
