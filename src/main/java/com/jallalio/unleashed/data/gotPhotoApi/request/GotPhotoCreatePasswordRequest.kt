package com.jallalio.unleashed.data.gotPhotoApi.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Holds the body for requesting a password for a job or subject. Either id may be null, and type
 * defaults to "photo".
 */
@Keep
data class GotPhotoCreatePasswordRequest(
	@SerializedName("job_id")
	val job_id: Int?,
	@SerializedName("subject_id")
	val subject_id: Int?,
	@SerializedName("type")
	val type: String = "photo"
)
