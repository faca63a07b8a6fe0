/*
 * Drives a camera toward control mode whenever its app-mode setting changes, and shows an error
 * notification and a USB-mode explanation sheet when the phone cannot switch the mode by itself.
 * App-mode setting updates reach onAppModeSettingChanged, which refreshes the USB error and then
 * calls setAppMode with Control. If that fails and the camera offers PrepareControl, a sheet is
 * shown. While the sheet is up the camera is set to PrepareControl, and closing the sheet sets
 * AttemptControl. Two maps keyed by camera address are shared by these paths: one blocks re-entry
 * during a mode switch, the other tracks whether the sheet is open.
 */
package app.layout


import com.jallalio.unleashed.R
import app.camera.encoding.TryToAction.TryToEnableControl
import app.camera.model.GeneralSingleActionExplanationSheet
import app.camera.settings.ShootMode.AttemptControl
import app.camera.settings.ShootMode.Control
import app.camera.settings.ShootMode.PrepareControl
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.devices.ResourceProvider
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.NotificationManager2
import app.settings2.ErrorCodeKey
import app.settings2.ResourceKey.LensInfoKey
import app.settings2.ResourceKey.CameraSettingKey.AppMode
import app.unleashed.Unleashed
import bluetooth.ConnectionState
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

interface AppModeInterface : ErrorInjector {

    val navigator: BottomSheetManager
    val controlManager: AppModeManager
    val usbSupportChecker: CallToActionUiMapper
    val unleashedNotifier: NotificationManager2
    val resources: ResourceProvider
    /**
     * Set to true while this code is switching the app mode, so that setting updates arriving
     * during the switch do not start another switch.
     */
    val controlInProgress: MutableMap<String, Boolean>
    /**
     * Only a value of false blocks a new sheet, so an address with no entry counts as having no
     * sheet open.
     */
    val dismissedSheets: MutableMap<String, Boolean>
    fun onCameraContainerChanged(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        if (cameraContainer is CameraSettingContainer && cameraContainer.type == AppMode) {
            onAppModeSettingChanged(unleashed, cameraContainer)
        }
    }
    /**
     * On disconnect this clears notifications, resets both flags and closes the sheet, so that a
     * reconnect starts a fresh attempt.
     */
    fun onConnectionStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        if (connectionState == ConnectionState.DISCONNECTED) {
            unleashedNotifier.clearItems(unleashed)
            controlInProgress[unleashed.getAddress()] = false
            dismissedSheets[unleashed.getAddress()] = true
            navigator.dismiss(AppMode.toString())
        }
    }
    private fun onAppModeSettingChanged(
        camera: Unleashed,
        newValue: CameraSettingContainer
    ) {
        scope.launch {
            // add or remove error when action is not supported, and set usb mode
            addRemoveUnSupportedUsbClassError(camera, newValue)
            // The mode switches below produce setting updates of their own, and this check keeps
            // those updates from starting another switch.
            if (controlInProgress[camera.getAddress()] == true) return@launch
            if (!controlManager.containsMode(camera, PrepareControl, Control)) return@launch
            controlInProgress[camera.getAddress()] = true
            // A true result means the phone enabled control itself, and in that case no sheet is
            // needed.
            val phoneAutomaticallyEnabledControl = controlManager.setAppMode(camera, Control)
            controlInProgress[camera.getAddress()] = false
            // A false value means a sheet is already open for this camera, and this keeps a second
            // one from being stacked on it.
            if (dismissedSheets[camera.getAddress()] == false) return@launch
            if (phoneAutomaticallyEnabledControl) return@launch
            if (!controlManager.containsMode(camera, PrepareControl)) return@launch
            showUsbModeBottomSheet(camera)
        }
    }

    private suspend fun addRemoveUnSupportedUsbClassError(
        camera: Unleashed,
        appMode: CameraSettingContainer
    ) {
        // For example, if the current value is PrepareControl and the allowed values include
        // AttemptControl, the error is shown. If the current value is Control, the else branch
        // removes the error and closes the sheet.
        if (appMode.currentValue.valueCode != Control.code &&
            appMode.allowedValues.any { it.valueCode == PrepareControl.code || it.valueCode == AttemptControl.code }
        ) {
            val (make, model) = getCameraMakeAndModel(camera)
            val cta = usbSupportChecker.buildUiError(
                TryToEnableControl,
                make,
                model
            )
            // A null result means there is no USB guidance for this make and model, so no error is
            // raised.
            if (cta != null) {
                unleashedNotifier.showUserError(
                    camera,
                    appMode.type.toString(),
                    errorMapper.buildErrorResult(ErrorCodeKey.ErrorConstant.WrongUSBModeForControl),
                    actionButtonText = cta.buttonText,
                ) {
                    // The notification callback is not a suspend function, so the suspending sheet
                    // logic has to be launched on the scope.
                    scope.launch {
                        showUsbModeBottomSheet(camera)
                    }
                    Unit
                }
            }
        } else {
            unleashedNotifier.removeOrigin(camera, appMode.type.toString())
            navigator.dismiss(AppMode.toString())
        }
    }

    /**
     * Polls every 100 ms for up to 10 seconds. On timeout it returns whatever was found, so either
     * value may be null.
     */
    private suspend fun getCameraMakeAndModel(camera: Unleashed): Pair<CameraManufacturerContainer?, CameraModelContainer?> {
        return withContext(Dispatchers.Default) {
            suspendCancellableCoroutine<Pair<CameraManufacturerContainer?, CameraModelContainer?>> { continuation ->
                launch {
                    var make: CameraManufacturerContainer? = null
                    var model: CameraModelContainer? = null
                    withTimeoutOrNull(10.seconds) {
                        while (make == null || model == null) {
                            make = camera.getContainer(LensInfoKey.Manufacturer) as? CameraManufacturerContainer
                            model = camera.getContainer(LensInfoKey.Model) as? CameraModelContainer
                            // It only waits while a value is missing. If the model appears after
                            // 250 ms, the loop polls three more times and then exits.
                            if (make == null || model == null) delay(100)
                        }
                    }
                    // Resumes once both containers are found or the timeout ends, whichever comes
                    // first.
                    continuation.resume(Pair(make, model))
                }
            }
        }
    }

    private suspend fun showUsbModeBottomSheet(camera: Unleashed) {
        val (make, model) = getCameraMakeAndModel(camera)
        val cameraUsb = usbSupportChecker.buildUiError(
            TryToEnableControl,
            make,
            model
        )
        if (cameraUsb != null) {
            // switch the camera to prepare control while the usb sheet is showing;
            // attempt control is set once the sheet is dismissed
            scope.launch {
                // The flag stays set while PrepareControl is applied, so the resulting setting
                // update is ignored by onAppModeSettingChanged.
                controlInProgress[camera.getAddress()] = true
                controlManager.setAppMode(camera, PrepareControl)
                controlInProgress[camera.getAddress()] = false
            }
            val appModeUsbDialog = GeneralSingleActionExplanationSheet(
                uuid = AppMode.toString(),
                title = cameraUsb.title,
                onDismiss = { usbDialogDismissed(camera) },
                isVisible = true,
                screenShots = cameraUsb.screenShots,
                explanationText = cameraUsb.text,
                actionButtonText = resources.getString(R.string.body_set_camera_control),
            ) {
                // The action button takes the same path as dismissing the sheet.
                usbDialogDismissed(camera)
            }
            dismissedSheets[camera.getAddress()] = false
            navigator.show(appModeUsbDialog)
        }
    }

    /**
     * Removes the error, starts the AttemptControl switch in the background and closes the sheet
     * at once, without waiting for the switch to finish.
     */
    private fun usbDialogDismissed(camera: Unleashed) {
        unleashedNotifier.removeOrigin(
            camera,
            AppMode.toString(),
        )
        scope.launch {
            controlInProgress[camera.getAddress()] = true
            controlManager.setAppMode(
                camera,
                mode = AttemptControl
            )
            controlInProgress[camera.getAddress()] = false
            dismissedSheets[camera.getAddress()] = false
        }
        navigator.dismiss(AppMode.toString())
    }
}
