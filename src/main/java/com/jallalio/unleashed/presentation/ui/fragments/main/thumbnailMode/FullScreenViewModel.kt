/*
 * Keeps the completed transfer payloads of one selected device and publishes them to a pager
 * through a single LiveData holder. Callbacks from other devices are ignored. A serial-number
 * container triggers a coroutine that reloads the whole list from the thumbnail database and
 * scrolls to the device's current index. A completed transfer with a new id is appended and marked
 * as the changed page. startSelected and stopSelected both push the selected id back to the device
 * and attach or detach this callback, so selectPosition should run first.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.thumbnailMode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.model.GalleryItem
import app.camera3.CameraSerialNumberContainer
import app.camera3.ProtocolContainer
import app.camera3.TransferPayloadContainer
import app.devices.ContainerUtils
import app.devices.UnleashedManager
import app.gallery.ThumbnailManager
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import bluetooth.ConnectionState
import kotlinx.coroutines.launch

class FullScreenViewModel constructor(
    mainRepository: UnleashedManager,
    private val thumbnailManager: ThumbnailManager
) : ViewModel(), UnleashedCallback {

    data class ViewPagerHolder(val data: List<TransferPayloadContainer>, val changedIndex: Int, val scrollTo: Int?)

    /**
     * Chosen once at construction; every callback is filtered against this session's address.
     */
    private val unleashedSession: Unleashed = mainRepository.selectEnabledUnleashed()

    fun getViewPager(): LiveData<ViewPagerHolder> {
        return viewPagerState
    }

    private var cameraContainers : List<TransferPayloadContainer> = listOf()

    /**
     * Stays -1 until selectPosition runs, so an earlier startSelected or stopSelected sends -1 to
     * the device.
     */
    private var selectedCameraId: Int = -1
    private val viewPagerState = MutableLiveData<ViewPagerHolder>()

    fun startSelected(){
        unleashedSession.setCurrentIndex(selectedCameraId)
        unleashedSession.addCallback(this)
    }

    fun detach() {
        unleashedSession.removeCallback(this)
    }


    fun stopSelected(){
        unleashedSession.setCurrentIndex(selectedCameraId)
        unleashedSession.removeCallback(this)
    }

    fun selectPosition(position: Int){
        // Stores the container's info id rather than the pager position; a position outside the
        // current list throws.
        selectedCameraId = cameraContainers[position].getInfoId()
    }

    override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {}

    override fun onContainerAdded(unleashed: Unleashed, cameraContainer: ProtocolContainer) {
        // Address match ignores case.
        if (unleashed.getAddress().equals(unleashedSession.getAddress(), true)){
            when(cameraContainer){
                is TransferPayloadContainer ->{
                    val containerId = cameraContainer.getInfoObjectId()
                    if (cameraContainer.isCompleted() && containerId != null){
                        if (!ContainerUtils.containsId(cameraContainers, containerId)){
                            // Builds a copy so the list already handed out in an earlier holder is
                            // not changed in place.
                            val newList = cameraContainers.toMutableList()
                            newList.add(cameraContainer)
                            cameraContainers = newList
                            // The new item is always the last, so with three pages the holder
                            // reports changedIndex 3 and no scroll target.
                            viewPagerState.value = ViewPagerHolder(cameraContainers, cameraContainers.size - 1, null)
                        }
                    }
                }
                is CameraSerialNumberContainer ->{
                    viewModelScope.launch {
                        val query = thumbnailManager.getCamera(unleashed) ?: return@launch
                        // The second argument is true only when the device lacks the GALLERY
                        // feature.
                        val allItems = thumbnailManager.getThumbnailsFromDb(query, !unleashed.hasFeature(Unleashed.Feature.GALLERY))
                        // Non-photo items are dropped, and the list is replaced rather than
                        // merged.
                        cameraContainers = allItems.mapNotNull { (it as? GalleryItem.PhotoItem)?.payload }
                        val lastIndex = cameraContainers.size - 1
                        // Scroll to the currently selected item, or to the last one if it is not in the list
                        val scrollTo = cameraContainers.indexOfFirst { it.getInfoId() == unleashed.getCurrentIndex() }
                        // changedIndex -1 marks a full reload; with five items and no id match,
                        // scrollTo is 4, and an empty list gives -1.
                        viewPagerState.value = ViewPagerHolder(cameraContainers, -1, if (scrollTo > -1) scrollTo else lastIndex)
                    }
                }
                else -> {}
            }
        }
    }

    companion object{
        const val PAGE_SIZE = 8
    }

}
