/*
 * Starts a GotPhotoStubServer, builds a GotPhotoManager from NetworkModule's own client,
 * converter, auth service and API service pointed at that server, and gives it to
 * ApiLoginViewModel with the default user name passed in. Each test calls onLogIn, then idles the
 * main looper until the state it waits for appears, so the network replies that are posted back
 * are delivered before the assertions run. The server is stopped after every test.
 */
package com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.apiLogin

import android.os.Looper
import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.di.NetworkModule
import app.gallery.GotPhotoManager
import app.gallery.SharedPreferencesManager
import com.jallalio.unleashed.R
import gotphoto.GotPhotoStubServer
import okhttp3.HttpUrl.Companion.toHttpUrl
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_PASSWORD
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_USERNAME
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A manual login against the photo-service stand-in: wrong credentials end in ERROR with the
 * wrong-credentials text; right ones hand on the session's token and go back to INITIAL_LOGIN.
 */
@RunWith(RobolectricTestRunner::class)
class ApiLoginViewModelTest {

    /**
     * Port 0 lets the server take any free port, and baseUrl carries the port it actually got, so
     * tests can run side by side.
     */
    private val server = GotPhotoStubServer(requestedPort = 0)
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var manager: GotPhotoManager
    private lateinit var viewModel: ApiLoginViewModel

    @Before
    fun setUp() {
        server.start()
        val client = NetworkModule.createHttpClient()
        val converter = NetworkModule.createConverterFactory()
        manager = GotPhotoManager(
            NetworkModule.createAuthService(NetworkModule.createAuthRetrofit(server.baseUrl.toHttpUrl(), client, converter)),
            NetworkModule.createApiService(NetworkModule.createRetrofit(server.baseUrl.toHttpUrl(), client, converter)),
            SharedPreferencesManager(context)
        )
        viewModel = ApiLoginViewModel(manager, ResourceProvider(context), ActivityProvider(context))
        // Passing DEFAULT_USERNAME fills the credentials with that name and an empty password,
        // which wrongCredentialsShowTheCredentialsError checks before it logs in.
        viewModel.passArguments(false, DEFAULT_USERNAME)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Polls at most 500 times with 10 ms sleeps, about 5 s plus idling time. On timeout it returns
     * without failing, and the assertions that follow report the failure.
     */
    private fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            // Results of the login call are posted to the main looper, so they reach the view
            // model only when it is idled.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
    }

    @Test
    fun wrongCredentialsShowTheCredentialsError() {
        assertEquals(DEFAULT_USERNAME to "", viewModel.credentials.value)

        viewModel.onLogIn(DEFAULT_USERNAME, "wrong")
        idleUntil { viewModel.loginState.value == ApiLoginViewModel.LoginState.ERROR }

        assertEquals(ApiLoginViewModel.LoginState.ERROR, viewModel.loginState.value)
        assertEquals(context.getString(R.string.error_text_credentials), viewModel.errorMessage.value)
    }

    @Test
    fun rightCredentialsHandOnTheSessionToken() {
        viewModel.onLogIn(DEFAULT_USERNAME, DEFAULT_PASSWORD)
        idleUntil { viewModel.authToken.value != null }

        // The view model's token equals the manager's session access token, so after a right login
        // the token is taken from the session.
        assertEquals(manager.session!!.accessToken, viewModel.authToken.value)
        assertEquals(ApiLoginViewModel.LoginState.INITIAL_LOGIN, viewModel.loginState.value)
    }
}
