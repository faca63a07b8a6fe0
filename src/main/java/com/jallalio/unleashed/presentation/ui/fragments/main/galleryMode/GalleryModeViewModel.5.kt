package com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode

import app.activity.ActivityProvider
import androidx.lifecycle.ViewModel
import camera.GalleryImageUiItem
import app.camera.model.GalleryItem2
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.GalleryModeManager
import app.gallery.NotificationManager2
import app.gallery.RequirementsManager
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import app.layout.GalleryModeFileManagementHelper
import app.layout.GridLayoutHelper
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback

class GalleryModeViewModel(
  private val cameras: UnleashedManager,
  private val resources: ResourceProvider,
  private val cameraRepository: GalleryModeManager,
  private val cacheFileStore: GalleryModeFileManagementHelper,
  private val exportProcessor: GridLayoutHelper,
  private val cameraInfoStore: RequirementsManager,
  private val errorDialogHelper: NotificationManager2,
  private val activityProvider: ActivityProvider,
) : ViewModel(), UnleashedCallback {

  private var stateMutex = Mutex()
  private var uiState: ViewState = ViewState.Loading

  private var cachedPages = mutableMapOf<String, List<GalleryItem2>>()
  private var currentState: ViewState? = null
  private var selectedIndex: Int? = null

  // Rebuilds the current UI state after a camera change
  private suspend fun driveCameraChanges(blocked: String? = null, devicesConnected: Unleashed, blockedUpdate: Boolean) {
    when (val state = uiState) {
      is ViewState.CameraRows -> {
        // The single-camera view is kept when the first camera info belongs to the changed device
        // or the view shows the blocked camera; otherwise it can widen to all cameras.
        if (state.cameraInfos.first().unleashed == devicesConnected
          || state.camera == blocked
        ) {
          val cameraInfo = loadCameraInfos()[state.camera]!!
          postGalleryUiState(
            ViewState.CameraRows(
            state.camera,
            state.rows,
            listOf(cameraInfo),
            errorDialogHelper.itemsFlow
          )
          )
        } else {
          // Without blockedUpdate, a change for some other device leaves this view as it is.
          if (!blockedUpdate) return
          // A camera with no cached page gets rows built from an empty list, so every known camera
          // still has a key.
          val refreshedRows = loadCameraInfos().map { (camera, _) ->
            camera to exportProcessor.buildCameraRows(camera, cachedPages[camera] ?: emptyList(), COLUMNS_FOR_HORIZONTAL_GRID)
          }.toMap()
          val cameraInfos = loadCameraInfos().values.toList()
          postGalleryUiState(
            ViewState.Loaded(
            refreshedRows,
            cameraInfos,
            errorDialogHelper.itemsFlow
          )
          )
        }
      }
      is ViewState.Loaded -> {
        val cameraInfos = loadCameraInfos().values.toList()
        postGalleryUiState(
          ViewState.Loaded(
          state.rows,
          cameraInfos,
          errorDialogHelper.itemsFlow
        )
        )
      }
      is ViewState.Empty -> {
        if (blocked == null) return
        // Every known camera maps to an empty row list.
        val rows = loadCameraInfos().keys.associateWith { emptyList<List<Pair<GalleryItem2, Float>>>() }
        val cameraInfo = loadCameraInfos()[blocked]!!
        postGalleryUiState(
          ViewState.CameraRows(
          blocked,
          rows,
          listOf(cameraInfo),
          errorDialogHelper.itemsFlow
        )
        )
      }
      else -> return
    }
  }

  // Updates selection info across active layout states
  private suspend fun refreshSelection(indexSelected: Int, items: List<GalleryItem2>, camera: String) {
    when (val state = uiState) {
      is ViewState.CameraRows -> {
        if (state.camera == camera) {
          postGalleryUiState(
            ViewState.CameraRows(
            state.camera,
            withUpdatedLayout(indexSelected, items, camera, state.rows, false),
            state.cameraInfos,
            errorDialogHelper.itemsFlow
          )
          )
        }
      }

      is ViewState.Loaded -> {
        postGalleryUiState(
          ViewState.Loaded(
          withUpdatedLayout(indexSelected, items, camera, state.rows, true),
          state.cameraInfos,
          errorDialogHelper.itemsFlow
        )
        )
      }

      else -> Unit
    }
  }

  // Coordinates UI transitions based on the current mode
  private suspend fun updateUiState(indexSelected: Int, items: List<GalleryItem2>, camera: String) {
    // Reading uiState and posting its replacement happen under one lock, so two updates cannot
    // both read the same old state.
    stateMutex.withLock {
      when (val currentState = uiState) {
        is ViewState.CameraRows, is ViewState.Loaded -> {
          refreshSelection(indexSelected, items, camera)
        }

        is ViewState.ImageList -> {
          if (camera == currentState.camera) {
            val images = items.filterIsInstance<GalleryImageUiItem>()
            // With no selectedIndex, the image list is not posted again.
            val index = selectedIndex ?: return@withLock
            postGalleryUiState(
              ViewState.ImageList(
              camera,
              images,
              index
            )
            )
          }
        }

        else -> Unit
      }
    }
  }

  // Builds a new layout map for a single or multi-row layout update
  private fun withUpdatedLayout(
    indexSelected: Int,
    items: List<GalleryItem2>,
    camera: String,
    rows: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
    multiCamera: Boolean,
  ): Map<String, List<List<Pair<GalleryItem2, Float>>>> {
    // A single-entry patch is only done when an item is selected, this camera already has rows,
    // and the new items match the stored ones in count and layoutKey order; any other case
    // rebuilds this camera's rows.
    val isSingleUpdate = indexSelected != -1
      && rows.getOrDefault(camera, emptyList()).isNotEmpty()
      && items.size == getItemsForKey(camera).size
      && items.map { it.layoutKey } == getItemsForKey(camera).map { it.layoutKey }

    if (isSingleUpdate) {
      return replaceLayoutEntry(camera, indexSelected, items, rows)
    }

    val updated = rows.toMutableMap()
    // Loaded shows every camera, so it uses the three-column camera grid; CameraRows uses
    // buildRows.
    updated[camera] = if (multiCamera) {
      exportProcessor.buildCameraRows(camera, items, COLUMNS_FOR_HORIZONTAL_GRID)
    } else {
      exportProcessor.buildRows(items)
    }
    return updated
  }

  private fun replaceLayoutEntry(
    camera: String,
    index: Int,
    allItems: List<GalleryItem2>,
    uiItems: Map<String, List<List<Pair<GalleryItem2, Float>>>>,
  ): Map<String, List<List<Pair<GalleryItem2, Float>>>> {
    val layout = uiItems[camera] ?: emptyList()

    // index must be within allItems; the first row holding the same cameraKey is the one patched.
    val targetCamera = allItems[index].cameraKey

    val rowIndex = layout.indexOfFirst { row ->
      row.any { (item, _) -> item.cameraKey == targetCamera }
    }
    // If no row holds that key, the caller's map comes back unchanged.
    if (rowIndex <= -1) return uiItems

    // Copies are edited, so the map and lists passed in keep their old contents.
    val updatedLayout = uiItems.toMutableMap()
    val newLayout = layout.toMutableList()

    val rowItems = layout[rowIndex]
    val itemIndex = rowItems.indexOfFirst { (item, _) -> item.cameraKey == targetCamera }

    val updatedRow = if (itemIndex > -1) {
      rowItems.toMutableList().apply {
        // Only the item is swapped; the row keeps the float paired with that slot.
        this[itemIndex] = allItems[index] to this[itemIndex].second
      }
    } else rowItems

    newLayout[rowIndex] = updatedRow
    updatedLayout[camera] = newLayout
    return updatedLayout
  }

  companion object {
    private const val COLUMNS_FOR_HORIZONTAL_GRID = 3
  }

}
