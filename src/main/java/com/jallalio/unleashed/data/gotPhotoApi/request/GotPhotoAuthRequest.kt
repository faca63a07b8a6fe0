/*
 * Holds the body for an OAuth-style password grant. Only username and password are required. Gson
 * writes each field under its snake_case key.
 */
package com.jallalio.unleashed.data.gotPhotoApi.request

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GotPhotoAuthRequest(
	@SerializedName("grant_type")
	val grant_type: String = "password",
	@SerializedName("username")
	val username: String,
	@SerializedName("password")
	val password: String,
	@SerializedName("client_id")
	val client_id: String = "YOUR_CLIENT_ID",
	@SerializedName("client_secret")
	val client_secret: String = "YOUR_CLIENT_SECRET",
	@SerializedName("scope")
	val scope: String = "core.jobs.write,core.jobs.read"
)
