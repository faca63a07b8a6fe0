package com.jallalio.unleashed.data.gotPhotoApi.request

import androidx.annotation.Keep
import tf.c_2

/**
 * Refresh-token grant; only refreshToken is required, and the client fields and scope default as
 * in the password request.
 */
@Keep
data class GotPhotoAuthRequestWithRefreshToken(
	@c_2("grant_type")
	val grant_type: String = "refresh_token",
	@c_2("refresh_token")
	val refreshToken: String,
	@c_2("client_id")
	val client_id: String = "YOUR_CLIENT_ID",
	@c_2("client_secret")
	val client_secret: String = "YOUR_CLIENT_SECRET",
	@c_2("scope")
	val scope: String = "core.jobs.write,core.jobs.read"
)
