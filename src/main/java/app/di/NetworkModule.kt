package app.di

import app.api.ApiCallAdapterFactory
import app.api.ApiService
import app.api.AuthService
import app.logging.Logger
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Provides network-related dependencies.
 */
object NetworkModule {

    // The system properties photoservice.api.url and photoservice.auth.url name the photo service;
    // by default it is the stand-in on this machine (stubs/gotphoto/GotPhotoStubServer).
    private const val WORKBENCH_BASE_URL = "http://127.0.0.1:8765/"
    private const val AUTH_BASE_URL = "http://127.0.0.1:8765/"

    fun createHttpClient(): OkHttpClient {
        val httpLoggingInterceptor = HttpLoggingInterceptor { message ->
            Logger.i("OkHttp  - $message")
        }.apply {
            // HEADERS logs request and response lines with headers but never bodies.
            level = HttpLoggingInterceptor.Level.HEADERS
            // Keeps credentials out of the logged headers
            redactHeader("Authorization")
        }

        // Added as an application interceptor, so each call is logged once, not per redirect or
        // retry.
        return OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .build()
    }

    fun createConverterFactory(): Converter.Factory {
        return GsonConverterFactory.create()
    }

    /**
     * Both defaults parse and end in '/', which Retrofit requires of a base URL; the !! throws
     * when a URL set in the system property does not parse.
     */
    fun getApiBaseUrl(): HttpUrl = System.getProperty("photoservice.api.url", WORKBENCH_BASE_URL).toHttpUrlOrNull()!!
    fun getAuthBaseUrl(): HttpUrl = System.getProperty("photoservice.auth.url", AUTH_BASE_URL).toHttpUrlOrNull()!!

    // API service and Retrofit clients
    fun createRetrofit(baseUrl: HttpUrl, client: OkHttpClient, converterFactory: Converter.Factory): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addCallAdapterFactory(ApiCallAdapterFactory())
            .addConverterFactory(converterFactory)
            .build()
    }

    fun createApiService(retrofit: Retrofit): ApiService {
        return retrofit.create(ApiService::class.java)
    }

    /**
     * Unlike createRetrofit, this registers no ApiCallAdapterFactory, so AuthService methods use
     * Retrofit's default call adapters.
     */
    fun createAuthRetrofit(baseUrl: HttpUrl, client: OkHttpClient, converterFactory: Converter.Factory): Retrofit {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(converterFactory)
            .build()
    }

    fun createAuthService(retrofit: Retrofit): AuthService {
        return retrofit.create(AuthService::class.java)
    }
}
