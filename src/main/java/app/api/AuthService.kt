package app.api

import com.jallalio.unleashed.data.gotPhotoApi.request.GotPhotoAuthRequest
import com.jallalio.unleashed.data.gotPhotoApi.request.GotPhotoAuthRequestWithRefreshToken
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoAuthResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * OAuth token endpoint of the photo service: the password grant and the refresh-token grant both
 * post to oauth/token and get a new access/refresh token pair. Wrong credentials or an unknown
 * refresh token answer with an HTTP error, which Retrofit throws as HttpException.
 */
interface AuthService {

    @POST("oauth/token")
    suspend fun authenticate(@Body request: GotPhotoAuthRequest): GotPhotoAuthResponse

    @POST("oauth/token")
    suspend fun authenticateWithRefreshToken(@Body request: GotPhotoAuthRequestWithRefreshToken): GotPhotoAuthResponse
}
