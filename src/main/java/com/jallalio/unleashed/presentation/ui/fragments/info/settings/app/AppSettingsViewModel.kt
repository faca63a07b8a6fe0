/*
 * Drives a log-upload settings screen through one status LiveData. sendLogs sets SENDING_LOG and
 * uploads logs on the IO dispatcher, then sets SENT_LOGS and keeps the returned filename, or sets
 * FAILED_TO_SEND_LOGS and records the exception. submitExplanation uploads the user's text against
 * that filename and sets SENT_EXPLANATION.
 */
package com.jallalio.unleashed.presentation.ui.fragments.info.settings.app

import android.text.Editable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.crashlytics.CrashlyticsManager
import app.logging.Logger
import app.logging.FileLoggingManager
import app.storage.LogType
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppSettingsViewModel(
  private val fileLoggingManager: FileLoggingManager,
  private val crashlyticsManager: CrashlyticsManager
) : ViewModel() {

  enum class AppSettingsSendStatus {
    INITIAL, SENDING_LOG, SENT_LOGS, FAILED_TO_SEND_LOGS, SENT_EXPLANATION
  }

  private val status = MutableLiveData(AppSettingsSendStatus.INITIAL)
  /**
   * Null until the first successful upload; while null, explanations are not uploaded.
   */
  private var logFilename: String? = null

  val statusLiveData: LiveData<AppSettingsSendStatus> = status

  /**
   * Kept so that a repeat call can cancel the earlier upload before starting a new one.
   */
  private var logsUploadJob: Job? = null
  private var explanationUploadJob: Job? = null

  private fun uploadLogExplanation(message: String) {
    explanationUploadJob?.cancel()
    // When no filename is stored, nothing is uploaded, although the previous explanation job was
    // already cancelled.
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
        // Set on the main thread after withContext returns, so setting value directly is allowed.
        status.value = AppSettingsSendStatus.SENT_LOGS
        logFilename = filename
        Logger.log("Logs sent to Firebase")
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        Logger.log("Failed to send logs to Firebase")
        status.value = AppSettingsSendStatus.FAILED_TO_SEND_LOGS
        crashlyticsManager.recordException(e)
      }
    }
  }

  fun submitExplanation(text: Editable?) {
    // Null input does nothing. Any other text sets SENT_EXPLANATION, even when no upload was
    // started.
    if (text == null) return
    uploadLogExplanation(text.toString())
    status.value = AppSettingsSendStatus.SENT_EXPLANATION
  }

  fun sendLogs() {
    status.value = AppSettingsSendStatus.SENDING_LOG
    uploadLogs()
  }
}
