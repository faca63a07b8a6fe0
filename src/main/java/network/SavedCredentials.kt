package network

import java.time.OffsetDateTime

/**
 * The photo-service session GotPhotoManager holds: the tokens of the last login or refresh and when
 * they were issued (UTC); the access token is good for expiresIn seconds from savedAt. username and
 * password are null when the session was rebuilt from a stored refresh token.
 */
data class SavedCredentials(
    val username: String?,
    val password: String?,
    val accessToken: String,
    val expiresIn: Long,
    val refreshToken: String,
    val savedAt: OffsetDateTime
)
