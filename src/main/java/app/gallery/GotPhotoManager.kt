/*
 * Wraps an authentication service and a photo API service behind suspend functions that each
 * switch to the IO dispatcher before calling the network. Callers first obtain an access token,
 * either by logging in with a username and password or by restoring a session from the refresh
 * token kept in preferences. They then pass that token to the job, subject, password, edit and
 * delete calls. The mutable session and the stored "RefreshToken" preference are shared state:
 * login and refresh both write them, isCurrentAuthTokenValid reads them, and clearSession wipes
 * them.
 */
package app.gallery

import app.api.ApiService
import app.api.AuthService
import app.layout.DateTimeUtils
import com.jallalio.unleashed.data.gotPhotoApi.request.GotPhotoAuthRequest
import com.jallalio.unleashed.data.gotPhotoApi.request.GotPhotoAuthRequestWithRefreshToken
import com.jallalio.unleashed.data.gotPhotoApi.request.GotPhotoCreatePasswordRequest
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoCreateResponse
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobListResponse
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.SavedCredentials
import retrofit2.HttpException
import retrofit2.Response
import timber.log.Timber

class GotPhotoManager(
    private val authService: AuthService,
    private val apiService: ApiService,
    private val preferences: SharedPreferencesManager
) {
    /**
     * Holds the latest credentials. It is null until a login or refresh succeeds, and again after
     * clearSession. Only this class can assign it.
     */
    var session: SavedCredentials? = null
        private set

    suspend fun authenticateTheUser(
        username: String,
        password: String
    ): String = withContext(Dispatchers.IO) {
        val request = GotPhotoAuthRequest(
            username = username,
            password = password
        )

        val response = authService.authenticate(request)
        // savedAt marks when the token was issued; isCurrentAuthTokenValid measures expiresIn from
        // this moment.
        session = SavedCredentials(
            username = username,
            password = password,
            accessToken = response.access_token,
            expiresIn = response.expires_in,
            refreshToken = response.refresh_token,
            savedAt = DateTimeUtils.nowUtc()
        )
        // The refresh token is persisted so tryAuthenticateWithRefreshToken can rebuild a session
        // when session is null.
        preferences.putString("RefreshToken", response.refresh_token)

        return@withContext response.access_token
    }

    private suspend fun createPassword(
        accessToken: String,
        validity: Int?,
        subject: Int?
    ): String {
        return withContext(Dispatchers.IO) {
            // A null job or subject id is passed through unchanged in the request.
            val request = GotPhotoCreatePasswordRequest(
                job_id = validity,
                subject_id = subject
            )
            // The token becomes an HTTP Authorization header value with the Bearer scheme; every
            // API call below builds the same prefix.
            val string = "Bearer $accessToken"

            val response = apiService.createPassword(string, request)
            // The returned resource_id becomes the result of uploadToGotPhoto.
            return@withContext response.resource_id
        }
    }

    private suspend fun createSubject(
        accessToken: String,
        title: String?,
        details: Map<String, String>
    ): String {
        return withContext(Dispatchers.IO) {
            val string = "Bearer $accessToken"
            val response: GotPhotoCreateResponse = apiService.createSubject(string, title, details)
            return@withContext response.resource_id
        }
    }

    suspend fun editOnGotPhoto(
        token: String,
        subjectId: String,
        photoId: String,
        details: Map<String, String>
    ): GotPhotoCreateResponse {
        return withContext(Dispatchers.IO) {
            apiService.edit("Bearer $token", subjectId, photoId, details)
        }
    }

    suspend fun deleteSubjectFromGotPhoto(token: String, subjectId: String, photoId: String): Response<Unit> {
        return withContext(Dispatchers.IO) {
            // Both ids are parsed with toInt, so a non-numeric id throws NumberFormatException
            // before any request is made.
            apiService.deleteSubject("Bearer $token", subjectId.toInt(), photoId.toInt())
        }
    }

    suspend fun deletePasswordFromGotPhoto(
        accessToken: String,
        subject: String
    ): Response<Unit> = withContext(Dispatchers.IO) {
        val bearer = "Bearer $accessToken"
        // A non-numeric subject throws NumberFormatException here.
        apiService.deletePassword(bearer, subject.toInt())
    }

    suspend fun getJobSubjectsList(
        accessToken: String,
        subjectsId: String,
    ): List<GotPhotoJobSubjectsListResponse> {
        return withContext(Dispatchers.IO) {
            val authorization = "Bearer $accessToken"
            val dtos = makePagedRequest { limit, page ->
                apiService.getJobSubjects(authorization, subjectsId, limit, page)
            }
            // Drops entries whose subject map has no "id" key or maps it to null.
            return@withContext dtos.filter { it.subject["id"] != null }
        }
    }

    suspend fun getPasswordDetailsFromGotPhoto(
        accessToken: String,
        subjectsId: String,
    ): GotPhotoJobSubjectsListResponse {
        return withContext(Dispatchers.IO) {
            val authorization = "Bearer $accessToken"
            // A non-numeric subjectsId makes toIntOrNull return null, and the !! then throws
            // NullPointerException.
            return@withContext apiService.getPasswordDetails(authorization, subjectsId.toIntOrNull()!!)
        }
    }

    suspend fun getJobList(
        accessToken: String,
        hideArchived: Boolean = true,
    ): List<GotPhotoJobListResponse> {
        return withContext(Dispatchers.IO) {
            var list = makePagedRequest { limit, page ->
                apiService.getJobs("Bearer $accessToken", limit, page)
            }

            // When hideArchived is true, only jobs whose status string equals "archived" are
            // removed.
            if (hideArchived) {
                list = list.filter { it.jobStatus != JobStatus.Archived.value }
            }

            Timber.d("Successfully got the JobList from GotPhoto")
            return@withContext list
        }
    }

    suspend fun uploadToGotPhoto(
        accessToken: String,
        title: String?,
        params: Map<String, String>
    ): String {
        return withContext(Dispatchers.IO) {
            // The subject must exist first, because its id feeds the password request.
            val subjectId = createSubject(accessToken, title, params)
            // The title doubles as the job id. For example, "42" sends job_id 42, while "Class A"
            // sends null. Likewise, a subject id of "17" becomes subject_id 17.
            val validity = title?.toIntOrNull()
            val subject = subjectId.toIntOrNull()

            return@withContext createPassword(accessToken, validity, subject)
        }
    }

    suspend fun isCurrentAuthTokenValid(): Boolean {
        // With no session in memory, the stored refresh token is tried first. If there is none, or
        // the refresh fails, the result is false.
        if (session == null) {
            val resource = tryAuthenticateWithRefreshToken()
            if (resource == null) return false
        }

        // The elapsed seconds since issue are compared against the lifetime the server gave in
        // seconds.
        val maxDuration = DateTimeUtils.secondsSinceNow(session!!.savedAt)
        if (maxDuration > session!!.expiresIn) {
            // A successful refresh replaces session with a new savedAt, which restarts the expiry
            // clock; a failed one leaves the expired session, whose token is not valid.
            tryAuthenticateWithRefreshToken() ?: return false
        }

        return session != null
    }

    fun getSessionCredentials() = session

    fun clearSession() {
        // The stored refresh token is also removed, so a later validity check cannot silently
        // restore the session.
        preferences.remove("RefreshToken")
        session = null
    }

    // A failing page is retried up to three times before the collected results are returned.
    private suspend fun <T> makePagedRequest(pageSize: Int = 500, fetch: suspend (Int, Int) -> List<T>): List<T> {
        // Pages are numbered from 1.
        var page = 1
        val list = mutableListOf<T>()
        var runs = 0

        while (true) {
            try {
                val resources = fetch(pageSize, page)
                list.addAll(resources)
                // A success resets the failure counter, so the three-attempt limit applies to each
                // page on its own.
                page++
                runs = 0

                // A short page ends the loop. With pageSize 500 and pages of 500, 500 and 120
                // items, there are three calls returning 1120 items. If the last full page is
                // followed by an empty one, that empty page ends it.
                if (resources.size != pageSize) return list
            } catch (exception: HttpException) {
                // The page is not advanced, so the same page is requested again. Exceptions other
                // than HttpException propagate to the caller.
                runs++
                if (runs >= 3) return list
            }
        }
    }

    private suspend fun tryAuthenticateWithRefreshToken(): String? {
        return withContext(Dispatchers.IO) {
            // A missing preference reads as the default, and a blank token counts as no token.
            val refreshToken = preferences.getString("RefreshToken", "")
            if (refreshToken.isBlank()) return@withContext null

            try {
                val request = GotPhotoAuthRequestWithRefreshToken(refreshToken = refreshToken)
                val response = authService.authenticateWithRefreshToken(request)
                // A refreshed session has no username or password; only the tokens and the new
                // timestamp are stored.
                session = SavedCredentials(
                    username = null,
                    password = null,
                    accessToken = response.access_token,
                    expiresIn = response.expires_in,
                    refreshToken = response.refresh_token,
                    savedAt = DateTimeUtils.nowUtc()
                )

                // The server's new refresh token replaces the stored one for the next refresh.
                preferences.putString("RefreshToken", response.refresh_token)

                return@withContext response.access_token
            } catch (e: Exception) {
                // Every failure is logged and turned into null, leaving session and the stored
                // token unchanged.
                Timber.e(e)
                return@withContext null
            }
        }
    }

    /**
     * Holds the status strings that getJobList compares against each job's jobStatus.
     */
    private sealed class JobStatus(val value: String) {
        object Archived : JobStatus("archived")
    }
}
