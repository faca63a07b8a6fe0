/*
 * Drives a login screen by choosing between automatic and manual sign-in, validating input and
 * authenticating through gotPhotoManager, with the outcome exposed as LiveData. passArguments
 * starts the flow. In auto mode it reuses the session when the current token is valid, otherwise
 * it asks the credentials manager for stored credentials, and both paths feed onLogIn. onLogIn
 * rejects blank fields and hands off to authenticateUser, which emits the token and saves the
 * credentials, or maps the exception to an error message. While loginState is AUTO_SIGN_IN,
 * onLogIn and authenticateUser leave it unchanged instead of setting LOADING or INITIAL_LOGIN.
 */
package com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.apiLogin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.gallery.GotPhotoManager
import app.logging.Logger
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.net.UnknownHostException

class ApiLoginViewModel(
    private val gotPhotoManager: GotPhotoManager,
    private val resourceProvider: ResourceProvider,
    private val activityProvider: ActivityProvider
) : ViewModel() {

    /**
     * Starting at AUTO_SIGN_IN means onLogIn will not show LOADING until passArguments or a
     * failure moves the state elsewhere.
     */
    private val _loginState = MutableLiveData(LoginState.AUTO_SIGN_IN)
    val loginState: LiveData<LoginState>
        get() = _loginState

    /**
     * Only failures write this value; a later successful login does not clear it.
     */
    private val _errorMessage = MutableLiveData<String>("")
    val errorMessage: LiveData<String>
        get() = _errorMessage

    private val _authToken = SingleEventLiveData<String>()
    val authToken: SingleEventLiveData<String>
        get() = _authToken

    /**
     * Holds username to password; the password is empty when passArguments gets only a username in
     * manual mode.
     */
    private val _credentials = MutableLiveData<Pair<String, String>>()
    val credentials: LiveData<Pair<String, String>>
        get() = _credentials



    /**
     * Runs in viewModelScope, so the call is cancelled with the ViewModel; any exception thrown
     * inside the try, including one from saving credentials, ends in the catch and sets ERROR.
     */
    private fun authenticateUser(userName: String, password: String) {
        viewModelScope.launch() {
            try {
                val token = gotPhotoManager.authenticateTheUser(userName, password)

                // change loading state
                if (_loginState.value != LoginState.AUTO_SIGN_IN) {
                    // During an automatic sign-in the state stays AUTO_SIGN_IN; otherwise LOADING
                    // is replaced by INITIAL_LOGIN on success.
                    _loginState.value = LoginState.INITIAL_LOGIN
                }

                Logger.writer.log("GotPhoto login is successful with $userName")

                // The token is emitted before credentials are saved, so if saveCredentials throws,
                // observers get both the token and an ERROR state.
                _authToken.setValue(token)

                activityProvider.getManagerRegistry().credentialsManager.saveCredentials(userName, password)

            } catch (exception: Exception) {
                _loginState.value= LoginState.ERROR

                // For example, no network gives UnknownHostException and the unknown-host text, an
                // HTTP 401 gives the credentials text, and an HTTP 500 or any other exception
                // gives the auth-service text.
                val errorMessage = when {
                    exception is UnknownHostException -> {
                        resourceProvider.getString(R.string.error_text_unknown_host)
                    }

                    exception is HttpException && exception.code() == 401 -> {
                        resourceProvider.getString(R.string.error_text_credentials)
                    }

                    else -> {
                        resourceProvider.getString(R.string.error_text_auth_service)
                    }
                }

                Logger.writer.log("GotPhoto login is error with ${exception.message}, $exception")

                _errorMessage.value = errorMessage
            }
        }
    }

    fun onLogIn(userName: String?, password: String?) {
        Logger.writer.log("OnLogIn Button clicked")

        // change loading state
        if (_loginState.value != LoginState.AUTO_SIGN_IN) {
            _loginState.value = LoginState.LOADING
        }

        // validate log in credentials
        if (userName.isNullOrBlank() || password.isNullOrBlank()) {
            // This sets ERROR whatever the previous state, including AUTO_SIGN_IN.
            _loginState.value = LoginState.ERROR
            _errorMessage.value = resourceProvider.getString(R.string.error_text_user_credential_empty)

            if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true))
                authenticateUser("debug.user@mail.example", "PASSWORD_PLACEHOLDER")

            return
        }

        authenticateUser(userName, password)
    }

    fun passArguments(autoSignIn: Boolean, userName: String?) {
        if (autoSignIn) {
            viewModelScope.launch {
                Logger.writer.log("Auto sign in screen received")

                // A null session username or password becomes "" in credentials, but onLogIn
                // receives the raw nulls and fails validation.
                if (gotPhotoManager.isCurrentAuthTokenValid()) {
                    _loginState.value = LoginState.AUTO_SIGN_IN

                    val session = gotPhotoManager.getSessionCredentials()

                    if (session != null) {
                        val mUserName = session.username ?: ""
                        val mPassword = session.password ?: ""

                        _credentials.value = mUserName to mPassword

                        onLogIn(session.username, session.password)
                    }
                    // When the token is valid but no session exists, this returns with the state
                    // still AUTO_SIGN_IN and stored credentials are not queried.
                    return@launch
                }

                Logger.writer.log("Initial Log in screen received, looking for credentials")
                activityProvider.getManagerRegistry().credentialsManager
                    .retrieveCredentials { credentialsResult ->

                        when {
                            credentialsResult.isSuccess -> {
                                val mCredentials = credentialsResult.getOrNull()

                                // A successful lookup with no password falls back to manual login.
                                if (mCredentials?.password != null) {
                                    _loginState.value = LoginState.AUTO_SIGN_IN

                                    val username = mCredentials.id
                                    val password = mCredentials.password!!

                                    _credentials.value = username to password

                                    onLogIn(mCredentials.id, password)
                                } else {
                                    _loginState.value = LoginState.INITIAL_LOGIN
                                }
                            }
                        }

                        when {
                            // A Result is either success or failure, so only one of the two when
                            // blocks acts on a given callback.
                            credentialsResult.exceptionOrNull() != null -> {
                                _loginState.value = LoginState.INITIAL_LOGIN
                            }
                        }
                    }
            }
        } else {
            // Manual mode always ends in INITIAL_LOGIN; a non-blank username is only offered with
            // an empty password.
            if (userName.isNullOrBlank()) {
                _loginState.value = LoginState.INITIAL_LOGIN
            } else {
                _credentials.value = userName to ""
                _loginState.value = LoginState.INITIAL_LOGIN
            }
        }
    }


    companion object {}


    enum class LoginState {
        INITIAL_LOGIN,ERROR, LOADING, AUTO_SIGN_IN
    }
}
