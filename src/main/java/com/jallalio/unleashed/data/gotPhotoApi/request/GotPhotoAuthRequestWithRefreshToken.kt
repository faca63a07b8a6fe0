package com.jallalio.unleashed.data.gotPhotoApi.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Holds the body for exchanging a refresh token. It has the same client and scope defaults as the
 * password grant, and the grant type is fixed to refresh_token.
 */
@Keep
data class GotPhotoAuthRequestWithRefreshToken(
	@SerializedName("grant_type")
	val grant_type: String = "refresh_token",
	@SerializedName("refresh_token")
	val refreshToken: String,
	@SerializedName("client_id")
	val client_id: String = "YOUR_CLIENT_ID",
	@SerializedName("client_secret")
	val client_secret: String = "YOUR_CLIENT_SECRET",
	@SerializedName("scope")
	val scope: String = "core.jobs.write,core.jobs.read"
)
