/*
 * Wraps each `Call` that Retrofit builds for this API in a `LoggingCall`. `LoggingCall` passes
 * every method straight to the wrapped call and adds one log line when `enqueue` or `execute` ends
 * in an exception or a non-2xx response.
 */
package app.api

import app.logging.Logger
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Call adapter of the job API (NetworkModule.createRetrofit): each call goes through Retrofit's own
 * adapter, and every call that fails (an HTTP error code or no answer) is logged with its method
 * and URL. Results and exceptions reach the caller unchanged.
 */
class ApiCallAdapterFactory : CallAdapter.Factory() {

    /**
     * Returning null for other return types lets Retrofit try the next factory; the delegate is
     * the adapter Retrofit would have chosen after this one.
     */
    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        @Suppress("UNCHECKED_CAST")
        val delegate = retrofit.nextCallAdapter(this, returnType, annotations) as CallAdapter<Any, Call<Any>>
        return object : CallAdapter<Any, Call<Any>> {
            // The response type comes from the delegate, so the converters parse the same body
            // type as without this factory.
            override fun responseType(): Type = delegate.responseType()
            override fun adapt(call: Call<Any>): Call<Any> = LoggingCall(delegate.adapt(call))
        }
    }

    private class LoggingCall<T>(private val delegate: Call<T>) : Call<T> {

        private fun logFailure(reason: String) {
            val request = delegate.request()
            Logger.w("API call ${request.method} ${request.url} failed: $reason")
        }

        override fun enqueue(callback: Callback<T>) {
            delegate.enqueue(object : Callback<T> {
                override fun onResponse(call: Call<T>, response: Response<T>) {
                    // An error code such as 404 is only logged; it still arrives as `onResponse`.
                    if (!response.isSuccessful) logFailure("HTTP ${response.code()}")
                    // The caller gets the wrapper, not the inner call, so cancelling or cloning
                    // from the callback goes through `LoggingCall`.
                    callback.onResponse(this@LoggingCall, response)
                }

                override fun onFailure(call: Call<T>, t: Throwable) {
                    logFailure(t.toString())
                    callback.onFailure(this@LoggingCall, t)
                }
            })
        }

        override fun execute(): Response<T> {
            val response = try {
                delegate.execute()
            } catch (e: Exception) {
                logFailure(e.toString())
                // The exception is logged and then rethrown unchanged.
                throw e
            }
            if (!response.isSuccessful) logFailure("HTTP ${response.code()}")
            return response
        }

        /**
         * The clone is wrapped again, so retries made from a clone keep logging.
         */
        override fun clone(): Call<T> = LoggingCall(delegate.clone())
        override fun isExecuted(): Boolean = delegate.isExecuted
        override fun cancel() = delegate.cancel()
        override fun isCanceled(): Boolean = delegate.isCanceled
        override fun request(): Request = delegate.request()
        override fun timeout(): Timeout = delegate.timeout()
    }
}
