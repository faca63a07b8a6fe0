/*
 * Drives a log-sharing screen. sendLogs sets the status to SENDING_LOG and starts a log upload on
 * the IO dispatcher. On success, onLogsSent stores the returned filename, publishes the session id
 * and builds a result message. On failure, the status becomes FAILED_TO_SEND_LOGS and the
 * exception is recorded. submitExplanation uploads the user's text against that stored filename,
 * so it only uploads after a log upload has succeeded.
 */
package com.jallalio.unleashed.presentation.ui.fragments.info.home

import com.jallalio.unleashed.BuildConfig
import android.text.Editable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.crashlytics.CrashlyticsManager
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.logging.Logger
import app.logging.FileLoggingManager
import app.storage.LogType
import com.jallalio.unleashed.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InfoHomeViewModel(
  private val fileLoggingManager: FileLoggingManager,
  private val resourcesManager: ResourceProvider,
  private val sessionId: String,
  private val crashlyticsManager: CrashlyticsManager,
) : ViewModel() {
  /**
   * True when the build flavor name contains "entagged" in any letter case; for example, a flavor
   * "proEntagged" gives true.
   */
  val isEntagged: Boolean = BuildConfig.FLAVOR.contains("entagged", ignoreCase = true)

  enum class SendStatus {
    INITIAL, SENDING_LOG, SENT_LOGS, FAILED_TO_SEND_LOGS, SENT_EXPLANATION
  }

  /**
   * Stays null until an upload succeeds, and is replaced by each later successful upload.
   */
  private var logFilename: String? = null

  /**
   * Each new call cancels the job held here before starting its own, so at most one upload of each
   * kind runs.
   */
  private var logsUploadJob: Job? = null
  private var explanationUploadJob: Job? = null
  val messageResId = SingleEventLiveData<Int>()

  val sessionIdLiveData = SingleEventLiveData<String>()
  private val _explanationText = MutableLiveData<Editable?>()
  val explanationText: LiveData<Editable?> get() = _explanationText
  private val _resultMessage = MutableLiveData<String>()
  val resultMessage: LiveData<String> get() = _resultMessage

  private val _status = MutableLiveData(SendStatus.INITIAL)
  val statusLiveData: LiveData<SendStatus> get() = _status

  private fun onLogsSent(filename: String) {
    _status.value = SendStatus.SENT_LOGS
    publishSessionId()
    val message = resourcesManager.getString(R.string.info_log_result_message, sessionId)
    _resultMessage.value = message
    logFilename = filename
    Logger.info("log files sent to Firebase with session id: $sessionId")
  }

  private fun uploadLogExplanation(message: String) {
    explanationUploadJob?.cancel()
    // When no logs have been uploaded yet, the earlier job is still cancelled but no new upload
    // starts.
    logFilename?.let {
      explanationUploadJob = viewModelScope.launch(Dispatchers.IO) {
        try {
          fileLoggingManager.uploadArchive(LogType.SHARE, it, message)
        } catch (e: Exception) {
          Logger.log("Failed to send log explanation to Firebase")
        }
      }
    }
  }

  private fun uploadLogs() {
    logsUploadJob?.cancel()
    logsUploadJob = viewModelScope.launch {
      try {
        val filename = withContext(Dispatchers.IO) {
          fileLoggingManager.uploadLogsToFirebase(LogType.SHARE)
        }
        // Runs after withContext returns, back in viewModelScope's main-thread context, so
        // LiveData values can be set directly.
        onLogsSent(filename)
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        Logger.log("Failed to send logs to Firebase")
        _status.value = SendStatus.FAILED_TO_SEND_LOGS
        crashlyticsManager.recordException(e)
      }
    }
  }

  fun publishSessionId() {
    sessionIdLiveData.setValue(sessionId)
  }

  fun showInfoDialog() {
    messageResId.setValue(12)
  }

  fun showErrorDialog() {
    messageResId.setValue(16)
  }

  fun showHelpDialog() {
    messageResId.setValue(13)
  }

  fun sendLogs() {
    _status.value = SendStatus.SENDING_LOG
    uploadLogs()
  }

  fun showConfirmDialog() {
    messageResId.setValue(15)
  }

  fun submitExplanation(text: Editable?) {
    // A null text uploads nothing and leaves the status unchanged.
    if (text == null) return
    // Mutates the caller's Editable in place; for example, "app froze" becomes "app
    // froze\nsessionID: <id>\n" before upload.
    text.append("\nsessionID: $sessionId")
    text.append('\n')
    uploadLogExplanation(text.toString())
    _explanationText.value = null
    _status.value = SendStatus.SENT_EXPLANATION
  }
}
