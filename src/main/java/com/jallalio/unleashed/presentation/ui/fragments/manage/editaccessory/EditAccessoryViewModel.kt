/*
 * Drives the screen for one accessory of a connected device. load picks the device and the
 * accessory id, either from the address and id passed in or from the bottom sheet currently shown,
 * and publishes the title, icon and button text through LiveData. While this ViewModel is
 * registered as a callback, connection changes refresh the online flag and title, and accessory
 * state containers refresh the title. load must run first, because the device field is lateinit
 * and every other method reads it. setSaved removes the accessory, then either closes the sheet or
 * signals the fragment.
 */
package com.jallalio.unleashed.presentation.ui.fragments.manage.editaccessory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.camera.model.AccessoryEditSheet
import app.camera3.AccessoryStateContainer
import app.camera3.ProtocolContainer
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.device.decode.PermissionStateMapper
import app.gallery.BottomSheetManager
import app.settings2.Accessory
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import bluetooth.ConnectionState
import com.jallalio.unleashed.R

class EditAccessoryViewModel(
    private val mainRepository: UnleashedManager,
    private val resourcesManager: ResourceProvider,
    private val appStateMapper: PermissionStateMapper,
    private val bottomSheetManager: BottomSheetManager

) : ViewModel(), UnleashedCallback {

    /**
     * Set only by the bottom-sheet branch of load; setSaved reads it to choose between closing the
     * sheet and posting saved.
     */
    private var fromBottomSheet = false

    private val _isOnline = MutableLiveData<Boolean>()
    val isOnline: LiveData<Boolean> get() = _isOnline
    private val _deviceIcon = MutableLiveData<Int>()
    val deviceIcon: LiveData<Int> get() = _deviceIcon
    private val _titleText = MutableLiveData<String>()
    val titleText: LiveData<String> get() = _titleText
    private val _buttonText = MutableLiveData<String>()
    val buttonText: LiveData<String> get() = _buttonText
    private val _saved = MutableLiveData<Boolean>()
    val saved: LiveData<Boolean> get() = _saved
    val loading = SingleEventLiveData<Boolean>()
    private lateinit var unleashed: Unleashed
    /**
     * Stays 0 until applyAccessory runs, so a bottom-sheet load whose sheet is not an
     * AccessoryEditSheet keeps reading id 0.
     */
    private var currentId: Int = 0

    /**
     * These are the defaults shown until applyAccessory overwrites them; the button starts on the
     * deactivate text.
     */
    init {
        _buttonText.setValue(resourcesManager.getString(R.string.manage_deactivate))
        _titleText.setValue(resourcesManager.getString(R.string.manage_inactive_title))
    }

    private fun applyAccessory(id: Int) {
        currentId = id
        val state = accessory(id)
        updateTitle(state.isEnabled)
        updateIcon(state.iconRes)
        _buttonText.value = state.statusText
    }

    /**
     * Falls back to a new Accessory built from resources when the device has no characteristic for
     * the id, so callers always get a state to read.
     */
    private fun accessory(id: Int) = unleashed.getCharacteristic(id) ?: Accessory.create(resourcesManager)

    // The same icon is shown for every accessory.
    private fun updateIcon(iconRes: Int) {
        _deviceIcon.value = R.mipmap.img_devicetest_device_off
    }

    private fun updateTitle(active: Boolean) {
        _titleText.value = if (active) resourcesManager.getString(R.string.manage_active_title)
        else resourcesManager.getString(R.string.manage_inactive_title)
    }

    fun stopListening() {
        unleashed.removeCallback(this)
    }

    fun startListening() {
        unleashed.addCallback(this)
        onStateChanged(unleashed, unleashed.getState())
    }

    fun refresh() {
        onStateChanged(unleashed, unleashed.getState())
    }

    fun load(address: String?, modelCharacteristic: Int?) {
        // Both values are needed; if either is null, the bottom-sheet path runs. An unknown
        // address throws instead of leaving the lateinit field unset.
        if (address != null && modelCharacteristic != null) {
            unleashed = mainRepository.findUnleashedByAddress(address)
                ?: throw NullPointerException("UnleashedAddress returned null " + address)
            applyAccessory(modelCharacteristic)
        } else {
            // Opened from the bottom sheet: the accessory comes from the current sheet.
            fromBottomSheet = true
            loading.value = false
            unleashed = mainRepository.selectEnabledUnleashed()
            val sheet = bottomSheetManager.sheetFlow.value

            if (sheet is AccessoryEditSheet) {
                applyAccessory(sheet.accessoryId)
            }

        }
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        _isOnline.setValue(unleashed.isConnected())
        // The title follows the accessory's enabled flag, as in applyAccessory and onContainerAdded.
        updateTitle(accessory(currentId).isEnabled)
    }

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        if (cameraContainer is AccessoryStateContainer) {
            // The container must hold an entry for currentId; a missing entry throws here.
            val state = cameraContainer.accessories[currentId]!!
            updateTitle(state.isEnabled)
        }
    }

    fun setSaved() {
        // When the device is offline, nothing changes and neither the sheet nor saved reacts.
        if (unleashed.isConnected()) {
            // The exposure for this id is set to 0 before the characteristic is removed.
            unleashed.onExposureChanged(currentId, 0)
            unleashed.removeCharacteristic(currentId)

            if (fromBottomSheet) {
                val sheet = bottomSheetManager.sheetFlow.value as? AccessoryEditSheet
                sheet?.onBackAction?.invoke()
            } else {
                _saved.value = true
            }

        }
    }
}
