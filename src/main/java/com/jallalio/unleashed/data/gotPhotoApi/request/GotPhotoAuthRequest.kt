package com.jallalio.unleashed.data.gotPhotoApi.request

import androidx.annotation.Keep
import tf.c_2

/**
 * The password grant is the default, so callers supply only username and password.
 */
@Keep
data class GotPhotoAuthRequest(
	@c_2("grant_type")
	val grant_type: String = "password",
	@c_2("username")
	val username: String,
	@c_2("password")
	val password: String,
	@c_2("client_id")
	val client_id: String = "YOUR_CLIENT_ID",
	@c_2("client_secret")
	val client_secret: String = "YOUR_CLIENT_SECRET",
	@c_2("scope")
	val scope: String = "core.jobs.write,core.jobs.read"
)
