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

    private const val WORKBENCH_BASE_URL = "https://api.photo-service.example/"
    private const val AUTH_BASE_URL = "https://auth.photo-service.example/"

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
     * Both constants parse and end in '/', which Retrofit requires of a base URL; the !! throws
     * only if a constant stops parsing.
     */
    fun getApiBaseUrl(): HttpUrl = WORKBENCH_BASE_URL.toHttpUrlOrNull()!!
    fun getAuthBaseUrl(): HttpUrl = AUTH_BASE_URL.toHttpUrlOrNull()!!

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
