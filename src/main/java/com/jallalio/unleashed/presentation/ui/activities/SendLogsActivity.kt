/*
 * Offers to upload crash logs and walks the screen through three states: explain, sending and
 * sent. On creation it inflates the progress layout and wires the taps. It also starts registering
 * stored devices once manager initialization reports done. Tapping the content area switches to
 * sending and starts a coroutine that waits for the same initialization, then uploads on the IO
 * dispatcher. Success shows the sent state and closes shortly after, failure logs the error and
 * closes at once, and the action button closes without uploading.
 */
package com.jallalio.unleashed.presentation.ui.activities

import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.Lifecycle
import app.bluetooth.BluetoothConnector
import camera.settings2.ManagerRegistry as UnleashedCreationHelper
import app.gallery.ManagerInitializer
import app.gallery.ManagerRegistry
import app.logging.FileLoggingManager
import app.devices.UnleashedManager
import app.storage.LogType
import app.storage.localsource.UnleashedLocalSource
import app.ui.binding.ProgressBinding
import app.unleashed.UnleashedDevice
import app.activity.ActivityProvider
import app.logging.Logger
import com.jallalio.unleashed.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import android.os.Bundle
import android.view.View
import android.view.Window

@AndroidEntryPoint
class SendLogsActivity : SendLogsActivityBase(Lifecycle.State.RESUMED) {
  @Inject
  lateinit var unleashedCreationHelper: UnleashedCreationHelper
  @Inject
  lateinit var bleManager: BluetoothConnector
  @Inject
  lateinit var managerInitHelper: ManagerInitializer
  @Inject
  lateinit var mainRepository: UnleashedManager
  @Inject
  lateinit var fileLoggingManager: FileLoggingManager
  @Inject
  lateinit var unleashedLocalSource: UnleashedLocalSource

  @Inject
  override lateinit var activityProvider: ActivityProvider
  @Inject
  override lateinit var managers: ManagerRegistry

  private lateinit var binding: ProgressBinding
  /**
   * Holds the running upload coroutine so that a later upload request can cancel it before
   * starting another.
   */
  private var uploadJob: Job? = null

  enum class UploadState {
    EXPLAIN,
    SENDING,
    SENT
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Android requires this before setContentView, so the order of these calls matters.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    binding = ProgressBinding.inflate(layoutInflater)
    // Touches outside the window do not close it, so only the button or the upload outcome ends
    // the screen.
    setFinishOnTouchOutside(false)
    setContentView(binding.root)


    bindClickListeners()
    observeAllUnleasheds()
    showUiState(UploadState.EXPLAIN)
  }

  // Once the managers are ready, registers every stored device that Bluetooth can still resolve.
  private fun observeAllUnleasheds() {
    // Emissions of false are ignored, and each true emission reloads and adds all stored devices
    // again; the flow stops with the activity's lifecycle.
    managerInitHelper.initialize()
      .onEach { manualInitDone ->
        if (!manualInitDone) return@onEach

        val devices = unleashedLocalSource.loadAllUnleasheds()

        for (device in devices) {
          // A stored device whose address yields no Bluetooth device is skipped rather than
          // registered.
          val bleDevice = bleManager.getDeviceFromAddress(device.address) ?: continue

          val unleashed = UnleashedDevice.createFromEntity(
            bleDevice,
            device,
            unleashedCreationHelper
          )

          mainRepository.addUnleashed(unleashed)
        }

      }.launchIn(lifecycleScope)
  }

  private fun logFilesSent() {
    showUiState(UploadState.SENT)
    lifecycleScope.launch {
      // Keeps the sent state visible for 500 ms before the screen closes.
      delay(500)
      finish()
    }
  }

  private fun bindClickListeners() {
    binding.actionButton.setOnClickListener { finish() }
    binding.contentLayout.setOnClickListener {
      showUiState(UploadState.SENDING)
      uploadFiles()
    }
  }

  /**
   * Each state sets the caption, icon, progress bar and clickability together, so no setting from
   * a previous state carries over.
   */
  private fun showUiState(state: UploadState) {
    when (state) {
      UploadState.EXPLAIN -> {
        binding.captionText.text = getString(R.string.send_logs)
        binding.iconView.visibility = View.GONE
        binding.progressBar.visibility = View.GONE
        // Only the explain state leaves the content area tappable, which keeps a tap from starting
        // a second upload while one is sending or done.
        binding.contentLayout.isClickable = true
      }
      UploadState.SENDING -> {
        binding.captionText.text = getString(R.string.sending_logs)
        binding.iconView.visibility = View.GONE
        binding.progressBar.visibility = View.VISIBLE
        binding.contentLayout.isClickable = false
      }
      UploadState.SENT -> {
        binding.captionText.text = getString(R.string.logs_sent)
        binding.iconView.visibility = View.VISIBLE
        binding.progressBar.visibility = View.GONE
        binding.contentLayout.isClickable = false
      }
    }
  }

  private fun uploadFiles() {
    // A null job is skipped, and an earlier upload is cancelled so only one upload coroutine runs
    // at a time.
    uploadJob?.cancel()
    uploadJob =
      lifecycleScope.launch { managerInitHelper.initialize().collect { manualInitDone ->
      if (!manualInitDone) return@collect

        try {
          withContext(Dispatchers.IO) {
            fileLoggingManager.uploadLogsToFirebase(LogType.CRASH)
          }

          Logger.info("Logs uploaded to Firebase")
          logFilesSent()
        } catch (e: Exception) {
          Logger.info("Failed to upload logs to Firebase")
          Logger.error(e)
          finish()
        }
      }
    }
  }
}
