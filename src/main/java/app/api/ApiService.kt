package app.api

import com.jallalio.unleashed.data.gotPhotoApi.request.GotPhotoCreatePasswordRequest
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoCreateResponse
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobListResponse
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The photo service's job API. Every call carries "Bearer <access token>" as Authorization. Lists
 * are paged: limit entries per page, pages counted from 1. A job's subjects list gives one entry
 * per photo password, each with its subject's fields and its job.
 */
interface ApiService {

    @GET("jobs")
    suspend fun getJobs(
        @Header("Authorization") authorization: String,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): List<GotPhotoJobListResponse>

    @GET("jobs/{id}/subjects")
    suspend fun getJobSubjects(
        @Header("Authorization") authorization: String,
        @Path("id") jobId: String,
        @Query("limit") limit: Int,
        @Query("page") page: Int
    ): List<GotPhotoJobSubjectsListResponse>

    /** Creates a subject in the job with the given fields; resource_id is the new subject's id. */
    @POST("jobs/{id}/subjects")
    suspend fun createSubject(
        @Header("Authorization") authorization: String,
        @Path("id") jobId: String?,
        @Body details: Map<String, String>
    ): GotPhotoCreateResponse

    /** Replaces the fields of a subject of the job. */
    @PUT("subjects/{id}")
    suspend fun edit(
        @Header("Authorization") authorization: String,
        @Query("job_id") jobId: String,
        @Path("id") subjectId: String,
        @Body details: Map<String, String>
    ): GotPhotoCreateResponse

    @DELETE("subjects/{id}")
    suspend fun deleteSubject(
        @Header("Authorization") authorization: String,
        @Query("job_id") jobId: Int,
        @Path("id") subjectId: Int
    ): Response<Unit>

    /** Creates a photo password for a subject of a job; resource_id is the new password's id. */
    @POST("passwords")
    suspend fun createPassword(
        @Header("Authorization") authorization: String,
        @Body request: GotPhotoCreatePasswordRequest
    ): GotPhotoCreateResponse

    @GET("passwords/{id}")
    suspend fun getPasswordDetails(
        @Header("Authorization") authorization: String,
        @Path("id") passwordId: Int
    ): GotPhotoJobSubjectsListResponse

    @DELETE("passwords/{id}")
    suspend fun deletePassword(
        @Header("Authorization") authorization: String,
        @Path("id") passwordId: Int
    ): Response<Unit>
}
