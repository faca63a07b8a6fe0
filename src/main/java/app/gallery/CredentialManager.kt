/*
 * Saves a username and password to the Google Play services credentials store and reads one back,
 * reporting each outcome through a Result callback. Each call builds a fresh client and reports
 * the task outcome. When the service needs user confirmation, it launches the resolution intent
 * through one shared activity-result launcher, and handleResult2 routes the returned result to
 * saveCallback or retrieveCallback, whichever the latest public call set. A SavedGotApi preference
 * flag is written after a confirmed save and checked before any retrieval.
 */
package app.gallery

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.credentials.CredentialsClient
import com.google.android.gms.auth.api.credentials.CredentialsOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import timber.log.Timber

/**
 * The context must be a ComponentActivity. Because the launcher below is registered during
 * construction, the instance has to be created before that activity is started, as
 * registerForActivityResult requires.
 */
class CredentialManager(private val activity: Context, private val sharedPreferencesManager: SharedPreferencesManager) {

    /**
     * At most one of the two callbacks is set at a time. Each public call assigns its own and
     * clears the other, so a dialog result goes to the most recent operation.
     */
    private var saveCallback: ((Result<Boolean>) -> Unit)? = null
    private var retrieveCallback: ((Result<Credential>) -> Unit)? = null
    private val resultLauncher = (activity as ComponentActivity).registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result ->
        handleResult2(result)
    }

    private fun createClient(): CredentialsClient {
        val options = CredentialsOptions.Builder().forceEnableSaveDialog().build()
        return Credentials.getClient(activity, options)
    }

    /**
     * Handles the resolution dialog result for both flows. RESULT_OK with no retrieveCallback
     * means a save dialog was confirmed, so the flag is written. A retrieve dialog returns the
     * chosen Credential in the intent extra, and a missing extra becomes a failure. Any other
     * result code fails whichever callback is set.
     */
    private fun handleResult2(result: ActivityResult) {
        Timber.d("Got the results from dialog : ${result.resultCode} (-1:OK, 0:Canceled, 1:First User)")
        if (result.resultCode == Activity.RESULT_OK) {
            val credential = result.data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            if (retrieveCallback == null) {
                sharedPreferencesManager.putBoolean("SavedGotApi", true)
            }
            saveCallback?.invoke(Result.success(true))
            retrieveCallback?.invoke( when(credential){
            null -> Result.failure(NullPointerException("Unable to get Credentials from GooglePasswordManager"))
            else -> Result.success(credential)
        })
        }
        else{
            val err=NullPointerException("Unable to get Credentials from GooglePasswordManager")
            saveCallback?.invoke(Result.failure(err))
            retrieveCallback?.invoke(Result.failure(err))
        }
    }

    /**
     * Reports through callback, except when the service needs user interaction. Then the
     * resolution intent is launched, and the outcome arrives later in handleResult2 through
     * retrieveCallback, which retrieveCredentials set to this same callback.
     */
    private fun requestCredential(request: CredentialRequest,callback: (Result<Credential>) -> Unit) {
            createClient().request(request).addOnCompleteListener { task ->
                when {
                    task.isSuccessful -> {
                        val response = task.result as CredentialRequestResponse
                        val credential = response.credential
                        when (credential) {
                            null -> callback(
                                Result.failure(
                                    NullPointerException(
                                        "Received Credentials from GooglePasswordManager is null"
                                    )
                                )
                            )

                            else -> callback(Result.success(credential!!))
                        }
                    }

                    // ResolvableApiException extends ApiException, so this branch must stay above
                    // the ApiException one, or resolvable errors would be reported as plain
                    // failures.
                    task.exception is ResolvableApiException -> {
                        val rae = task.exception as ResolvableApiException
                        try {

                            val intentSender = rae.resolution
                            val ir = IntentSenderRequest.Builder(intentSender).build()
                            resultLauncher.launch(ir)
                        } catch (e: IntentSender.SendIntentException) {
                            callback(Result.failure(e))
                            Timber.e("Failed to send resolution for GooglePasswordManager. $e")
                        }
                    }

                    task.exception is ApiException -> {
                        callback(Result.failure(task.exception!!))
                        Timber.e("Unsuccessful credential request from GooglePasswordManager. ${task.exception}")
                    }
                }
            }
        }

    /**
     * Reports a direct success or failure through callback. When the service asks for
     * confirmation, the save dialog is launched instead, and its result is reported by
     * handleResult2 through saveCallback.
     */
    private fun saveCredential(credential: Credential, callback: ((Result<Boolean>) -> Unit)?) {
            createClient().save(credential).addOnCompleteListener { task ->
                when {
                    task.isSuccessful -> {
                        Timber.d("Successfully saved the credentials to GooglePasswordManager")
                        // The flag is written on a direct success or a confirmed save dialog. retrieveCredentials relies
                        // on it before contacting the service.
                        sharedPreferencesManager.putBoolean("SavedGotApi", true)
                        callback?.invoke(Result.success(true))
                    }
                    task.exception is ResolvableApiException -> {
                        val rae = task.exception as ResolvableApiException
                        try {
                            val intentSender = rae.resolution
                            val ieRequest = IntentSenderRequest.Builder(intentSender).build()
                            resultLauncher.launch(ieRequest)
                            Timber.d("Choose Account the save into dialog shown to user")
                        } catch (e: IntentSender.SendIntentException) {
                            // If the dialog cannot be started, the callback receives the
                            // resolvable exception, while the SendIntentException is only logged.
                            callback?.let {
                                it(Result.failure(rae))
                            }
                            Timber.e("Failed to send resolution. $e")
                        }
                    }
                    else -> {
                        // A failed task with no exception is only logged; the callback runs only
                        // when an exception is present.
                        val error = task.exception
                        if (error != null) {
                            callback?.let {
                                it(Result.failure(error))
                            }
                        }

                        Timber.e("saving credential to GooglePasswordManager operation failed")
                    }
                }
            }
    }

    /**
     * Fails at once, without contacting the service, unless an earlier save set the SavedGotApi
     * flag. Otherwise it asks for password credentials of the given account type.
     */
    fun retrieveCredentials(callback: (Result<Credential>) -> Unit) {
        Timber.d("Getting credentials from GooglePasswordManager")
        if (!sharedPreferencesManager.getBoolean("SavedGotApi", false)) {
            val error =
                NullPointerException("There is no saved Credential")
            callback(Result.failure(error))
            return
        }

        // Clearing saveCallback makes handleResult2 treat a returned dialog result as a retrieval,
        // so it delivers the Credential and leaves the flag unchanged.
        retrieveCallback = callback
        saveCallback = null
        val request = CredentialRequest.Builder().setPasswordLoginSupported(true)
            .setAccountTypes("credentials.example")
            .build()
        requestCredential(request, callback)
    }

    fun saveCredentials(
        username: String,
        password: String,
        callback: ((Result<Boolean>) -> Unit)? = null
    ) {
        Timber.d("Saving credentials to GooglePasswordManager started")
        // Clearing retrieveCallback makes handleResult2 treat an OK dialog result as a confirmed
        // save and write the SavedGotApi flag.
        retrieveCallback = null
        saveCallback = callback
        val credential = Credential.Builder(username).setPassword(password).build()
        saveCredential(credential, callback)
    }

    companion object
}
