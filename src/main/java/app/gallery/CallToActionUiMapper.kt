/*
 * Builds the content of a call-to-action error screen from a TryToAction cause and optional camera
 * manufacturer and model. buildUiError picks one entry from the encoding table's call-to-action
 * list for that cause. It then localizes the entry's texts, resolves its screenshot keys against
 * the screenshot manager's loaded map, and fills in the model name. The language is read once,
 * when the mapper is constructed.
 */
package app.gallery


import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import app.camera.encoding.TryToAction
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.devices.ResourceProvider
import app.logging.Logger
import java.io.File
import java.util.Locale
import table.EncodingTableManager

class CallToActionUiMapper(
  private val screenshotManager: CallToActionScreenshotManager,
  private val tableManager: EncodingTableManager,
  private val resourcesManager: ResourceProvider,
  localisationManager: LocalisationManager
) {

  data class CallToActionUiError(
    val title: String,
    val screenShots: List<File>,
    val text: String,
    val screenShots2: List<File>,
    val text2: String,
    val buttonText: String
  )

  /**
   * Fixed at construction, so later locale changes are not picked up; a null locale falls back to
   * "en".
   */
  private val language: String = localisationManager.locale?.language ?: Locale.ENGLISH.language

  /**
   * Entries are tried in order: a manufacturer match whose cameraModels contains the coded model,
   * then a manufacturer match with an empty model list, then the list's last entry in debug
   * builds; otherwise it logs and returns null.
   */
  fun buildUiError(cause: TryToAction, deviceManufacturerClass: CameraManufacturerContainer?, modelClass: CameraModelContainer?): CallToActionUiError? {

    // Find matching call to action for given type
    val callsToAction = tableManager.getCallToActions(cause)

    // Try to find exact match (manufacturer & model)
    val callToAction = callsToAction.filter { a -> a.manufacturer == deviceManufacturerClass?.codedManufacturer }
                         .firstOrNull { it.cameraModels.contains(modelClass?.codedModel) }
                       // Try to find best match (only manufacturer)
                       ?: callsToAction.filter { a -> a.manufacturer == deviceManufacturerClass?.codedManufacturer }
                         .firstOrNull { it.cameraModels.isEmpty() }
                       ?: if (BuildConfig.BUILD_TYPE.equals("debug", ignoreCase = true)) {
                         // Take the last one in debug builds
                         callsToAction.last()
                       } else {
                         Logger.warn("No call to action error found for $cause $deviceManufacturerClass $modelClass")
                         return null
                       }

    // Localize
    val title = if (language == "de" && !callToAction.titleDE.isNullOrEmpty()) callToAction.titleDE else callToAction.title
    // German text is used only when the language is "de" and the German string is non-empty, so an
    // empty textDE falls back to text.
    var text = if (language == "de" && !callToAction.textDE.isNullOrEmpty()) callToAction.textDE else callToAction.text
    var text2 = if (language == "de" && !callToAction.text2DE.isNullOrEmpty()) callToAction.text2DE else callToAction.text2
    val buttonText = resourcesManager.getString(R.string.gallery_callToAction_openSettings)

    // Load specific screenshots
    val allScreenshots = screenshotManager.loadScreenshots()
    // Keys missing from the loaded map are dropped, and a null key list gives an empty list.
    val screenshots = callToAction.screenShots?.mapNotNull { allScreenshots[it] } ?: emptyList()
    val screenshots2 = callToAction.screenShots2?.mapNotNull { allScreenshots[it] } ?: emptyList()

    // Without a model name, any "%model" placeholder stays in both texts unchanged.
    modelClass?.model?.let { model ->
      text = text.replace("%model", model)
      text2 = text2?.replace("%model", model)
    }

    // Build result
    return when (cause) {
      TryToAction.TryToEnableControl, TryToAction.TryToEnableGallery, TryToAction.TryToPairBLEGPSCamera -> {
        // A null text2 becomes an empty string.
        CallToActionUiError(title, screenshots, text, screenshots2, text2 ?: "", buttonText)
      }
    }
  }
}
