package com.jallalio.unleashed.data.gotPhotoApi.request

import androidx.annotation.Keep
import tf.c_2

/**
 * Both ids may be null; type defaults to "photo".
 */
@Keep
data class GotPhotoCreatePasswordRequest(
	@c_2("job_id")
	val job_id: Int?,
	@c_2("subject_id")
	val subject_id: Int?,
	@c_2("type")
	val type: String = "photo"
)
