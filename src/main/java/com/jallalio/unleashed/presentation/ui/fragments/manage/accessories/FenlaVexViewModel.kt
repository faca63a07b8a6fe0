/*
 * Tracks the accessories already paired with one Unleashed device and builds a live list of
 * accessories found during a scan, exposing both lists, the scan status, a count string and a
 * status text through LiveData. loadUnleashed must run first because it sets the lateinit device
 * that every other method reads. startObserving then clears old scan results, registers this
 * object as a device callback, replays the current connection state and refreshes the paired list,
 * and stopListening unregisters it. Device callbacks drive all later list updates, while user
 * actions either send commands to the device or emit one-shot events for the screen.
 */
package com.jallalio.unleashed.presentation.ui.fragments.manage.accessories

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.accessory.AccessoryScanItem
import app.camera.model.AccessoryEditSheet
import app.camera.model.SheetModel
import app.camera3.AccessoryScanContainer
import app.camera3.AccessoryStateContainer
import app.camera3.ProtocolContainer
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.devices.UnleashedManager
import app.gallery.BottomSheetManager
import app.setting.AccessoryRegisterContainer
import app.setting.AccessoryRegistryScanContainer
import app.settings2.Accessory
import app.settings2.ResourceKey
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import bluetooth.ConnectionState
import com.jallalio.unleashed.R
import app.logging.Logger

/**
 * Keeps the paired accessories of an Unleashed device and the accessories found while scanning.
 */
class FenlaVexViewModel(
    private val mainRepository: UnleashedManager,
    private val resourcesManager: ResourceProvider,
    private val bottomSheetManager: BottomSheetManager
) : ViewModel(), UnleashedCallback {

    /**
     * Set only by loadUnleashed, so calling any other method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var unleashed: Unleashed

    /**
     * Becomes true when loadUnleashed gets a null address; onAccessoryClicked then opens a bottom
     * sheet instead of emitting editAccessoryEvent.
     */
    private var isDefaultUnleashed = false

    /**
     * Starts as an empty list and is only ever replaced by lists in this class, which is what the
     * non-null reads with !! further down rely on.
     */
    private val scannedItems = MutableLiveData<List<AccessoryScanItem>>(emptyList())

    private val pairedAccessories = MutableLiveData<List<Accessory>>(emptyList())

    val scannedItemsLiveData: LiveData<List<AccessoryScanItem>> = scannedItems

    private val scanState = MutableLiveData<ScanStatus>()

    private val scanCount = MutableLiveData<String>()

    private val statusText = MutableLiveData<String>()

    /**
     * One-shot event carrying the accessory id and device address for the edit screen, emitted
     * only for a connected, non-default device.
     */
    private val editAccessoryEvent = SingleEventLiveData<Bundle>()

    val editAccessoryEventLiveData: SingleEventLiveData<Bundle> = editAccessoryEvent

    private val closeEvent = SingleEventLiveData<Boolean>()
    val closeEventLiveData: SingleEventLiveData<Boolean> = closeEvent
    val pairedAccessoriesLiveData: LiveData<List<Accessory>> = pairedAccessories


    val statusTextLiveData: LiveData<String> = statusText

    val scanCountLiveData: LiveData<String> = scanCount

    enum class ScanStatus {
        SEARCHING,
        SEARCHING_DISABLED
    }

    val scanStateLiveData: LiveData<ScanStatus> = scanState

    companion object

    // region clear data
    private fun clearScanItems() {
        Logger.writer.info("clearScanItems")
        scannedItems.value = emptyList()
    }
    // endregion clear data

    // region convertion methods
    private fun toScanItem(container: AccessoryRegistryScanContainer) =
        AccessoryScanItem(container.scanItemId, container.name, AccessoryScanItem.ConnectionState.AVAILABLE)
    // endregion convertion methods

    // region unleashed loading
    fun loadUnleashed(address: String?) {
        // With no address the enabled device is used and the default flag is set; with an address
        // the lookup must succeed, or the exception aborts loading before any state is set.
        unleashed = if (address == null) {
            isDefaultUnleashed = true
            closeEvent.value = false
            mainRepository.selectEnabledUnleashed()
        } else {
            mainRepository.findUnleashedByAddress(address) ?: throw NullPointerException("Unleaded not found with address $address")
        }
        Logger.writer.info("FenlaVexFragment for Unleashed: ${unleashed.name} addr: $address")

        // Snapshot taken at load time; updatePairedState refreshes it later together with the
        // status text.
        pairedAccessories.value = unleashed.getCharacteristics().values.toList()
    }
    // endregion unleashed loading

    // region item clicked, checked changed & tapped
    fun onAccessoryClicked(accessoryId: Int) {
        if (isDefaultUnleashed) {
            // The current sheet is kept so the last lambda below can show it again, and the cast
            // fails if the flow holds anything other than a SheetModel.
            val previousModel = bottomSheetManager.sheetFlow.value as SheetModel
            bottomSheetManager.show(
                AccessoryEditSheet(ResourceKey.CameraSettingKey.GpsMode.toString(), previousModel.title, { bottomSheetManager.dismiss(ResourceKey.CameraSettingKey.GpsMode.toString()) }, true, {
                    bottomSheetManager.show(previousModel)
                }, accessoryId)
            )
        } else {
            // While disconnected the click is ignored and no event is emitted.
            if (unleashed.isConnected()) {
                val accessory = unleashed.getCharacteristic(accessoryId)
                Logger.writer.info("Launching editAccessory fragment for %s", accessory.toString())

                val bundle = Bundle().apply {
                    putInt("ARG_ACCESSORY_ID", accessoryId)
                    putString("ARG_UNLEASHED_ADDRESS", unleashed.getAddress())
                }

                editAccessoryEvent.value = bundle
            }
        }
    }

    fun setAccessoryEnabled(accessoryId: Int, enabled: Boolean) {
        if (unleashed.isConnected()) {
            // Enabled is sent as 3 and disabled as 2, and nothing is sent while disconnected, so
            // the toggle has no effect then.
            val intToSend: Int = if (enabled) 3 else 2
            unleashed.onExposureChanged(accessoryId, intToSend)
        }
    }

    fun onScanItemSelected(item: AccessoryScanItem) {
        when (item.state) {
            AccessoryScanItem.ConnectionState.AVAILABLE -> { // can select
                val newList = scannedItems.value!!.toMutableList()
                // Lookup uses equals, so the passed item must match the stored entry field for
                // field, state included.
                val idx = newList.indexOf(item)
                if (idx != -1) {
                    newList[idx] = newList[idx].copy(state = AccessoryScanItem.ConnectionState.CONNECTING)
                } else {
                    // must never occur
                    Logger.writer.error("Can't find scanned item in list. Item: $item")
                }
                scannedItems.value = newList

                // Asks the device to register the item by its scan id; the
                // AccessoryRegisterContainer that follows is handled in onContainerAdded, which
                // refreshes the paired list and clears the scan list.
                unleashed.onModeChanged(item.scanId)


                Logger.writer.info("Trying to register accessory %s", item.toString())

            }
            AccessoryScanItem.ConnectionState.CONNECTED -> {
                // Already paired.
                Logger.writer.warn("item already paired: %s", item.toString())
            }

            AccessoryScanItem.ConnectionState.CONNECTING -> {
                Logger.writer.warn("item already selected: %s", item.toString())
            }
        }
    }

    // endregion item clicked, checked changed & tapped

    // region unleashed callbacks
    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {
        // On connect the status becomes SEARCHING, and when no scan container exists or it reports
        // that no scan is running, old results are dropped and resetState is called; on disconnect
        // the list empties and the status becomes SEARCHING_DISABLED.
        if (unleashed.isConnected()) {
            scanState.value = ScanStatus.SEARCHING

            val container = unleashed.getContainer(ResourceKey.ScannerKey.ScanState) as AccessoryScanContainer?

            if (container == null || !container.isScanning) {
                clearScanItems()
                unleashed.resetState()
            }
            Logger.writer.info("onConnectionStateChanged: Starting scan for accessories")
        } else {
            scannedItems.value = emptyList()
            scanState.value = ScanStatus.SEARCHING_DISABLED
        }
    }

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        when (cameraContainer) {
            is AccessoryStateContainer -> {
                Logger.writer.info("Accessory State Container Received")
                // A state container only refreshes the paired list and leaves the scan results
                // alone.
                updatePairedState()
            }
            is AccessoryRegisterContainer -> {
                Logger.writer.info("Accessory Register Container Received")
                // A register container also clears the scan results, so the newly paired accessory
                // no longer appears as available.
                updatePairedState()
                clearScanItems()
            }
            is AccessoryRegistryScanContainer -> {
                // invalidate item list
                val scanItem = toScanItem(cameraContainer)

                Logger.writer.info("Accessory Register (Scan Notification) Container Received: %s", scanItem.toString())

                val newList = scannedItems.value!!.toMutableList()

                // Matching by scanId rather than equals makes a repeated notification replace its
                // entry: a list with ids 4 and 7 that receives id 7 again keeps size 2.
                var idx = newList.indexOfFirst { el -> el.scanId == scanItem.scanId }

                if (idx > -1) {
                    // already presented
                    newList[idx] = scanItem
                } else {
                    newList.add(scanItem)
                }

                scannedItems.value = newList
                // The count uses the updated list size, so the third distinct scan id yields a
                // count of 3.
                scanCount.value = resourcesManager.getString(R.string.scan_status, scannedItems.value!!.size)
            }
            is AccessoryScanContainer -> {
                Logger.writer.info("AccessoryScanContainer.isScanning() %s", cameraContainer.isScanning)
                // When scanning stops, the results are cleared and resetState is called, the same
                // as when onStateChanged finds no scan running.
                if (!cameraContainer.isScanning) {
                    clearScanItems()
                    unleashed.resetState()
                }
            }
        }
    }

    // endregion unleashed callbacks

    fun stopListening() {
        unleashed.removeCallback(this)
    }


    fun startObserving() {

        // Clearing before registering drops results from an earlier session, and replaying
        // onStateChanged sets the scan status right away instead of waiting for the next
        // connection change.
        clearScanItems()

        unleashed.addCallback(this)

        onStateChanged(unleashed, unleashed.getState())

        updatePairedState()

    }

    private fun updatePairedState() {
        pairedAccessories.value = unleashed.getCharacteristics().values.toList()

        // Shows paired_accessories when at least one accessory is paired, otherwise pair_help.
        statusText.value  = resourcesManager.getString(if (pairedAccessories.value!!.isNotEmpty()) R.string.paired_accessories else
            R.string.pair_help)
        Logger.writer.info("onPairedAccessoriesChanged size %s", pairedAccessories.value!!.size)
    }

}
