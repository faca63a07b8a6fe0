package com.jallalio.unleashed.data.gotPhotoApi.response

import androidx.annotation.Keep
import tf.c_2

/**
 * Only resource_id is read from the create response.
 */
@Keep
data class GotPhotoCreateResponse(
    @c_2("resource_id") val resource_id: String
)
