/*
 * Drives the photo-mode screen on top of CameraSettingsScreen: it keeps `items`, a gallery list of
 * photo thumbnails plus one setting entry, and publishes it with icon and scroll/selection events
 * through LiveData. Device callbacks feed it. Image-mode changes rebuild the setting entry's
 * thumbnail picker and push the image mode saved per camera address back to the unit. Live-view
 * changes recolour the live-view icon. Transfer payloads and the serial number load or merge
 * thumbnails in viewModelScope coroutines. Pausing sends image mode 0 and resuming re-sends the
 * saved mode, so the unit's image mode follows the screen's lifecycle.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.photoMode

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.camera.encoding.valueCode
import app.camera.model.GalleryItem
import app.camera.settings.CameraSettingsProvider
import app.camera3.AllowedValuesContainer
import app.camera3.AppStateContainer
import app.camera3.CameraControlContainer
import app.camera3.CameraSerialNumberContainer
import app.camera3.CameraSettingContainer
import app.camera3.CameraStatusPhotosRemainingContainer
import app.camera3.ProtocolContainer
import app.camera3.TransferMetadataContainer
import app.camera3.TransferPayloadContainer
import app.camerainfo.BaseCameraInfoViewModel
import app.camera.CameraSettingsScreen
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.ThemeValues
import app.devices.UnleashedManager
import app.device.decode.ErrorMapper
import app.device.decode.ParameterMapper
import app.device.decode.ValueFactory
import app.fullscreen.FullScreenFragment
import app.gallery.AppModeManager
import app.gallery.BottomSheetManager
import app.gallery.CallToActionUiMapper
import app.gallery.ErrorInjectionManager
import app.gallery.MessageListManager
import app.gallery.ThumbnailManager
import app.gallery.VibrationHelper
import app.layout.TimelapseSettingsManager
import app.settings2.ResourceKey
import app.settings2.ResourceKey.AppSettingKey
import app.settings2.ResourceKey.CameraControlKey
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.SettingValue
import app.trigger.PhotoTriggerDriver
import app.ui.compose.MeterStyle
import app.unleashed.Unleashed
import app.unleashed.getContainer
import com.jallalio.unleashed.R
import device.settings.LocationHandler
import firmware.update.FirmwareUpdateManager
import kotlinx.coroutines.launch
import table.EncodingTableManager
import timber.log.Timber
import java.util.Locale

class PhotoModeViewModel(resourcesManager: ResourceProvider, mainRepository: UnleashedManager,
    uiDataProvider: CameraSettingsProvider,
    firmwareUpdateManager: FirmwareUpdateManager, cameraSettingMapper: ParameterMapper, messageListManager: MessageListManager,
    tableManager: EncodingTableManager, callToActionManager: CallToActionUiMapper,
    appModeManager: AppModeManager, bottomSheetManager: BottomSheetManager,
    errorCodeMapper: ErrorMapper, timelapseSettingsHelper: TimelapseSettingsManager,
    settingValueMapper: ValueFactory, locationHandler: LocationHandler,
    errorInjectionManager: ErrorInjectionManager,
    private val colors: ThemeValues,
    private val vibrationManager: VibrationHelper,
    private val thumbnailManager: ThumbnailManager
) : CameraSettingsScreen(
    resourcesManager, mainRepository, uiDataProvider, firmwareUpdateManager, cameraSettingMapper, messageListManager,
    tableManager, callToActionManager, appModeManager, bottomSheetManager, errorCodeMapper, timelapseSettingsHelper,
    settingValueMapper, locationHandler, errorInjectionManager
) {

    /**
     * Holds the class name passed to setScreenClassName; resumeListening compares it with
     * FullScreenFragment's name to force the disabled view state.
     */
    private var screenClassName: String? = null
    override val screenTitle: String get() {
        return resourcesManager.getString(R.string.photo_mode_title)
    }

    override fun getNavigationTarget() : Pair<Int, Bundle>? {
        return null
    }

    override val cameraMode = CameraControlKey.Trigger

    override fun getResourceKey(): ResourceKey {
        return CameraStatusPhotosRemainingContainer.KEY
    }

    override fun getMeterStyle(): MeterStyle = MeterStyle.CLASSIC

    /**
     * Only LiveView changes affect the UI; Power changes are just logged and Trigger changes are
     * ignored here. The icon colour is picked by precedence: an unavailable control is disabled
     * even if its index is nonzero, then non-writeable is read-only, then index 0 is inactive, and
     * any other index is active.
     */
    override fun onCameraChanged(unleashed: Unleashed, cameraContainer: AllowedValuesContainer) {
        super.onCameraChanged(unleashed, cameraContainer)

        if (cameraContainer.type != CameraControlKey.Trigger) {
            if (cameraContainer.type == CameraControlKey.Power) {
                Timber.d("power changed to %d", cameraContainer.index)
            } else if (cameraContainer.type == CameraControlKey.LiveView) {
                Timber.d("liveView changed to %d", cameraContainer.index)

                _liveViewIcon.value = if(!cameraContainer.permissions.available) {
                    colors.getDisabledColor()
                } else if (!cameraContainer.permissions.writeable) {
                    colors.getReadOnlyColor()
                } else if (cameraContainer.index == 0) {
                    colors.getInactiveColor()
                } else {
                    colors.getActiveColor()
                }
            }

        }
    }

    /**
     * Rebuilds the setting entry's thumbnail picker from the container, sets the overlay icon and
     * error messages, and re-sends the saved image mode if the unit drifted from it. It then
     * republishes the list and a scroll position.
     */
    override fun onImageModeChanged(container : CameraSettingContainer) {

        messageListManager.showContainerState(mainDevice, CameraSettingKey.ImageMode, container.isWritable,
            container.isReadable,
            container.permissions)
        Timber.d("thumbnail mode changed to ${container.currentValue.valueCode} ${container.allowedValues
            .map {
                "${it.valueText}-${it.valueCode}"
            }
        
        }")
        // Both value code 0 and 0xFF are treated as "not in thumbnail mode", so either one gets
        // the list overlay and selected index 0.
        val isThumbnailMode = container.currentValue.valueCode != 0 && container.currentValue.valueCode != 0xFF

        val uniqueThumbnails = uniqueThumbnailIndexes(container.allowedValues)

        // Only the first SETTING-typed item is updated; if it is not a SettingItem the cast yields
        // null and every node update below is skipped.
        val thumbnailModeNode = items.firstOrNull {
            it.getType() == GalleryItem.SETTING
        } as? GalleryItem.SettingItem

        thumbnailModeNode?.setThumbnailIndexes(uniqueThumbnails.toIntArray())
        // Codes without a "picker" encoding are dropped, so the thumbs array can hold fewer
        // entries than the index array set just above.
        thumbnailModeNode?.setThumbs( uniqueThumbnails.mapNotNull {
            tableManager.findEncoding("imageMode", it, "picker")?.user
        } .toTypedArray())
        // The selected index is the raw value code, not its position in the index array.
        thumbnailModeNode?.setSelectedIndex( if (isThumbnailMode) container.currentValue.valueCode else 0)
        thumbnailModeNode?.setEnabled(container.permissions.available)

        // Without permission the lock overlay is shown, but a user error is only raised when the
        // view is already in the disabled state; the in-app error wins over the characteristic
        // error.
        if (!container.permissions.available) {
            _overlayIcon.value = R.drawable.setting_lock
            if (viewStateMutable.value == ViewStateModel.DisabledState) {
                with (container.permissions){
                    if (inAppError != null || characteristicError.errorCode != 0) {
                        messageListManager.showUserError(mainDevice, CameraSettingKey.ImageMode.toString(),
                            inAppError ?: characteristicError)
                    }
                }
            }
        } else if (isThumbnailMode) {
            _overlayIcon.value = R.drawable.setting_select
            messageListManager.removeOrigin(mainDevice, CameraSettingKey.ImageMode.toString())

        } else {
            _overlayIcon.value = R.drawable.setting_list
            messageListManager.removeOrigin(mainDevice, CameraSettingKey.ImageMode.toString())

        }
        // The image mode stored per device address is the target; it is sent only when it differs
        // from the current code, the setting is readable and writable, the app state check passes,
        // and the target is among the allowed values.
        val intendedImageMode = thumbnailManager.getThumbnailMode(mainDevice.getAddress())

        val appState = mainDevice.getContainer<AppStateContainer>(AppSettingKey.AppState)
        // a missing app state counts as ready, otherwise the app state must be 3
        val appStateIsOk = appState == null || appState.appState == 3
        if (container.currentValue.valueCode != intendedImageMode && container.isReadable && container.isWritable
            && appStateIsOk)
        {
            // This braceless if guards the send on the next line alone.
            if (container.allowedValues.any {
                it.valueCode == intendedImageMode
            })
            mainDevice.sendContainerValue(CameraSettingKey.ImageMode, intendedImageMode)
        }

        // The updated node replaces the SETTING item; if no node was found the original item
        // stays. The result is published but not stored back into `items`.
        val newItems = items.map {
            if (it.getType() == GalleryItem.SETTING) {
                thumbnailModeNode?:it
            } else {
                it
            }
        }

        _thumbnailItems.value = newItems


        // With no current index (-1) the scroll target is the last item; otherwise it is the photo
        // whose image id matches, or -1 when none does. For example, three photos plus the setting
        // entry and no current index give Pair(false, 3).
        val scrollIndex = Pair(false,
            if (mainDevice.getCurrentIndex() != -1) {
                indexOfImageMode(mainDevice.getCurrentIndex()) ?: -1
            } else {
                items.lastIndex
            })

        selectionState.value = scrollIndex


    }

    /**
     * Keeps, for each low nibble of the value code, only the highest code, and returns codes in
     * ascending order. Example: codes 0x11, 0x01, 0x02 sort to [0x01, 0x02, 0x11]. Walking from
     * the top, the low nibbles are 1, 2, 1, so 0x11 and 0x02 are kept and 0x01 is dropped.
     * Reversing gives [0x02, 0x11].
     */
    private fun uniqueThumbnailIndexes(list: List<SettingValue>) :List<Int>{
        val sorted = list.sortedBy { it.value.valueCode }
        val seen = hashSetOf<Int>()
        // HashSet.add returns false for an already seen nibble, which is what filters later, lower
        // duplicates out.
        val uniqueBySelector = sorted.reversed().filter {
            val selector = it.value.valueCode and 0x0f
            seen.add(selector)
        }
        val r1 = if (uniqueBySelector.size != sorted.size) uniqueBySelector.reversed() else sorted
        return r1.map { it.value.valueCode }
    }

    /**
     * Maps the unit's current index, an image id, to a list position, returning null instead of -1
     * when no PhotoItem carries that id.
     */
    private fun indexOfImageMode(valueCode: Int) : Int? {
        val index = items.indexOfFirst { it is GalleryItem.PhotoItem && it.mergedMetadata.valueCode == valueCode }
        return if (index > -1) index else null
    }

    /**
     * Replaces `items` with the stored thumbnails, then appends the previous first item, which in
     * the initial one-item list is the setting entry. The second argument is true when the unit
     * lacks the GALLERY feature. The selection only jumps to the last position when the view is
     * not disabled.
     */
    private suspend fun getThumbnailsFromDb(deviceName: String) {
        val placeholderItem = items.first()
        val thumbations = thumbnailManager.getThumbnailsFromDb(deviceName, !mainDevice.supportsFeature(
            Unleashed.Feature.GALLERY
        )).toMutableList()
        thumbations.add(placeholderItem)
        items = thumbations
        _thumbnailItems.value = items
        if (viewStateMutable.value != ViewStateModel.DisabledState) {
            selectionState.value = Pair(false, items.lastIndex)
        }
    }

    override fun getDefaultTriggerAreaConfig() = TriggerAreaConfig.ZoneConfig.Zone1

    /**
     * Matches units by address, ignoring letter case.
     */
    override fun isDeviceSupported(other: Unleashed): Boolean {
        return mainDevice.getAddress().equals(other.getAddress(), ignoreCase = true)
    }

    /**
     * Leaving the screen sends image mode 0; resumeListening sends the saved mode again.
     */
    override fun pauseListening() {
        super.pauseListening()
        mainDevice.sendContainerValue(CameraSettingKey.ImageMode, 0)
    }

    override fun resumeListening() {
        super.resumeListening()
        if (mainDevice.isConnected()) {
            val intendedImageMode = thumbnailManager.getThumbnailMode(mainDevice.getAddress())
            mainDevice.sendContainerValue(CameraSettingKey.ImageMode, intendedImageMode)
        }
        // Coming back to the full-screen fragment forces the disabled state. In the disabled state
        // the scroll targets the photo matching the unit's current index, or -1.
        if (screenClassName == FullScreenFragment::class.java.name) {
            viewStateMutable.value = ViewStateModel.DisabledState
        }
        if (viewStateMutable.value == ViewStateModel.DisabledState) {
            val scrollIndex = Pair(
                false,
                indexOfImageMode(mainDevice.getCurrentIndex()) ?: -1
            )
            selectionState.value = scrollIndex
        }

    }

    /**
     * Each call builds a new driver; the base builds it once and keeps it as mainHost.
     */
    override fun createMainHost(): PhotoTriggerDriver
        = PhotoTriggerDriver(mainDevice, tableManager, vibrationManager)

    /**
     * Thumbnail payloads (subtype 0) are merged and nothing else runs. A serial-number container
     * triggers loading the stored thumbnails for the camera found for this unit.
     */
    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        super.onContainerAdded(unleashed, cameraContainer)
        if (cameraContainer is TransferPayloadContainer && cameraContainer.infoSubtype == 0) {
            onThumbnailDataCharacteristicChanged(cameraContainer)
            return
        } else if (cameraContainer is CameraSerialNumberContainer) {
            viewModelScope.launch {
                thumbnailManager.getCamera(unleashed)?.apply {
                    getThumbnailsFromDb(this)
                }
            }
        }
    }

    /**
     * Merging runs in a coroutine and does nothing if no camera is found for the main device.
     * Because it uses postValue, observers may see the list after this method returns.
     */
    private fun onThumbnailDataCharacteristicChanged(container: TransferPayloadContainer) {
        viewModelScope.launch {
            val camera = thumbnailManager.getCamera(mainDevice)?:return@launch
            val (updatedItems, indexChanged) = thumbnailManager.onThumbnailCharacteristicChanged(camera, items, container)
            items = updatedItems
            _thumbnailItems.postValue(items)
            if (indexChanged) {
                // When the manager reports a changed index, the scroll goes to the entry before
                // the last one, e.g. position 3 for a five-item list.
                scrollPosition.value = items.size - 2
            }
        }


    }

    val containers = SingleEventLiveData<List<TransferPayloadContainer>>()

    // true for every build type that does not start with "release"
    val isDebugBuild = !"release".lowercase(Locale.getDefault()).startsWith("release")

    private val _liveViewIcon = MutableLiveData<Int>()
    val liveViewIcon: LiveData<Int>
        get() = _liveViewIcon
    private val _overlayIcon = MutableLiveData<Int>()
    val overlayIcon: LiveData<Int>
        get() = _overlayIcon

    val scrollPosition = SingleEventLiveData<Int>()
    /**
     * The single list of truth for the grid: it starts with one SettingItem and is reassigned by
     * DB loads, payload merges and clearThumbnails. Each reassignment is mirrored into
     * _thumbnailItems.
     */
    var items: List<GalleryItem> = listOf(GalleryItem.SettingItem())
    private val _thumbnailItems = MutableLiveData(items)
    val thumbnailItems: LiveData<List<GalleryItem>>
        get() = _thumbnailItems

    /**
     * Acts only when image mode is readable and writable; otherwise it shows the container's
     * in-app or characteristic error text, if any. A selection at a position before the
     * second-to-last item only emits Pair(true, size - 2). For example, with five items a tap at
     * position 1 emits Pair(true, 3). Any other selection resets the grid, clears image-mode
     * messages and sets the current index to -1. Deselecting disables the view, clears every
     * selected setting and shows any image-mode error.
     */
    fun onThumbnailSelected(isSelected: Boolean, position: Int) {
        val settingKey = CameraSettingKey.ImageMode
        val imageMode = mainDevice.getContainer<CameraSettingContainer>(settingKey)
        if (imageMode != null && imageMode.isWritable && imageMode.isReadable) {
            if (isSelected) {
                if (items.size >= 2 && (position < items.size - 2)) {
                    selectionState.value = Pair(true, items.size - 2)
                } else {
                    updateGridItemsAfterReset()
                    messageListManager.removeOrigin(mainDevice, settingKey.toString())
                    mainDevice.setCurrentIndex(-1)
                }
            } else {
                viewStateMutable.value = ViewStateModel.DisabledState

                val t = mutableSettingsInfo.value?.map {
                    if (it.isSelected) {
                        it.copy(isSelected = false)
                    } else {
                        it
                    }
                }?.toMutableList()

                mutableSettingsInfo.value = t

                val container = mainDevice.getContainer<CameraSettingContainer>(settingKey)
                if (container != null) {

                    with (container.permissions) {
                        if (inAppError != null || characteristicError.errorCode != 0) {
                            messageListManager.showUserError(mainDevice, settingKey.toString(),
                                inAppError ?: characteristicError)
                        }
                    }
                }
            }
        } else {
            if (imageMode != null) {
                val cerr = imageMode.permissions.let {
                    it?.inAppError ?: it?.characteristicError
                }
                val reason = cerr?.userString
                if (reason != null) {
                    showErrors(imageMode.type.toString(), reason)
                }
            }
        }
    }

    /**
     * Emits (flag, list position); the flag is true only for the jump from onThumbnailSelected,
     * and the position is -1 when no matching photo exists.
     */
    val selectionState = SingleEventLiveData<Pair<Boolean, Int>>()
    
    fun onIndexChanged(index: Int) {
    }

    /**
     * Toggles live view only when both containers exist, live view is writable and it allows more
     * than one coded value.
     */
    fun onLiveViewButtonClick() {
        Timber.d("onLiveViewButtonClick")
        val liveView = mainDevice.getContainer<CameraControlContainer>(CameraControlKey.LiveView)
        val liveViewOutput = mainDevice.getContainer<CameraSettingContainer>(CameraSettingKey.LiveViewOutput)
        Timber.d("onLiveViewButtonClick liveView ${liveView} liveViewOutput ${liveViewOutput}")

        if (liveView != null && liveViewOutput != null && liveView.isWritable && liveView.getAllowedCodedValues().size > 1) {
            if (liveView.index == 0) {
                // The output starts as the current value; it is replaced by each allowed code
                // equal to 2 or 3 in list order, so the last such code wins. The output is sent
                // before live view is switched on.
                var firstPayloadTransferValue = liveViewOutput.currentValue.valueCode
                liveViewOutput.allowedValues.map {
                    it.value.valueCode
                }.forEach {
                    if (it == 2 || it == 3) {
                        firstPayloadTransferValue = it
                    }
                }
                mainDevice.sendContainerValue(CameraSettingKey.LiveViewOutput, firstPayloadTransferValue)
                mainDevice.sendContainerValue(CameraControlKey.LiveView, 1)
            } else {
                // Switching off sends live view 0 first and then sets the output to 1.
                mainDevice.sendContainerValue(CameraControlKey.LiveView, 0)
                mainDevice.sendContainerValue(CameraSettingKey.LiveViewOutput, 1)
            }
        }

    }

    /**
     * Removal of stored photos runs in a coroutine. The list reset and the current index of -1
     * happen after it, inside the same coroutine.
     */
    fun clearThumbnails() {
        viewModelScope.launch {
        val camera = thumbnailManager.getCamera(mainDevice)
            if (camera != null) {
        thumbnailManager.removeAllPhotosFromThumbnailMode(camera)
            }
            // Every item but the setting entry is dropped, even when no camera is found.
            items = items.filter { it.getType() == GalleryItem.SETTING }
            _thumbnailItems.value = (items)
            mainDevice.setCurrentIndex(-1)
        }
    }

    /**
     * Sends the chosen code to the unit and stores it per address through the thumbnail manager;
     * the stored mode is the one onImageModeChanged and resumeListening push back to the unit.
     */
    fun setImageMode(selectedIndex: Int) {
        mainDevice.sendContainerValue(CameraSettingKey.ImageMode, selectedIndex)
        thumbnailManager.saveThumbnailModeAndTurnOff(mainDevice.getAddress(), selectedIndex)
    }

    fun onReset() {
    }

    fun setScreenClassName(screenClassName: String?) {
        this.screenClassName = screenClassName
    }
    /**
     * A snapped photo makes its image id the unit's current index. The setting entry or an
     * out-of-range position sets -1.
     */
    fun onSnappedItemPosition(position: Int) {
        Timber.d("Snapped Item Position: %d", position)
        val item = items.getOrNull(position)
        if (item is GalleryItem.PhotoItem) {
            mainDevice.setCurrentIndex(item.mergedMetadata.valueCode)
        } else {
            mainDevice.setCurrentIndex(-1)
        }
    }
}

/*
 * The unit's, containers' and photo items' values under the names this view model reads them by.
 */

/** The photo's transfer metadata; its valueCode is the image id the unit's current index refers to. */
private val GalleryItem.PhotoItem.mergedMetadata: TransferMetadataContainer
    get() = payload.info

private val TransferMetadataContainer.valueCode: Int
    get() = id

/** 0 for thumbnail data. */
private val TransferPayloadContainer.infoSubtype: Int
    get() = getInfoSubtype()

private fun Unleashed.supportsFeature(feature: Unleashed.Feature): Boolean = hasFeature(feature)

private fun AllowedValuesContainer.getAllowedCodedValues(): List<Int> = allowedCodedValues
