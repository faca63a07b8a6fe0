/*
 * Maps each transfer sync state to one gallery sync state and forwards it to the wrapped collector
 * after calling the manager's app-state check. A changed object list also updates stored metadata
 * first. Entities the camera reported are saved with isVisibleInThumbnailMode false. Local
 * entities that are missing from the report and not on the SD card are saved with it true. Each of
 * these gets a findAndUpdateItem call. Then the camera's current gallery items are emitted.
 */
package app.gallery

import kotlinx.coroutines.flow.FlowCollector
import app.logging.Logger

class SyncStatusCollector(
    private val collector: FlowCollector<GalleryModeManager.SyncState>,
    private val manager: GalleryModeManager,
    private val camera: String
) : FlowCollector<TransferManager.SyncState> {

    override suspend fun emit(state: TransferManager.SyncState) {
        manager.appState.checkAppState()

        val mappedState = when (state) {

            is TransferManager.SyncState.Progress -> {

                val rcvd = state.progressOrValue
                val remaining = state.remaining
                // This gives the received share of the total, truncated. For example, 30 received
                // and 70 remaining give 30. When both are 0 the float division yields NaN, and
                // toInt turns it into 0.
                val progress = ((rcvd.toFloat() / (rcvd + remaining)) * 100).toInt()
                GalleryModeManager.SyncState.Syncing(progress)
            }

            TransferManager.SyncState.Idle -> {
                Logger.info("Sync process successfully completed")
                GalleryModeManager.SyncState.Idle
            }

            is TransferManager.SyncState.Failed -> {
                Logger.error("sync progress failed with exception ${state.exception}")
                GalleryModeManager.SyncState.SyncFailed(state.exception)
            }

            TransferManager.SyncState.Receiving -> {
                Logger.info("Sync process Received Object Id")
                GalleryModeManager.SyncState.Completed
            }

            TransferManager.SyncState.Comparing -> {
                Logger.info("Starting comparison of received ObjectIdList and Database")
                GalleryModeManager.SyncState.NotStarted
            }

            is TransferManager.SyncState.ObjectListChanged -> {
                Logger.info("comparison of received ObjectIdList and Database is Success")

                // Get the latest image items from the camera
                val imageMetadataEntities = state.progressOrValue

                // Store the images reported by the camera and refresh their gallery entries
                imageMetadataEntities.forEach { entity ->
                    val updatedEntity = entity.copy(
                        isVisibleInThumbnailMode = false
                    )
                    updatedEntity.position = entity.position
                    manager.imageMetadataSource.updateMetadata(updatedEntity)
                    // findAndUpdateItem gets the original entity, not the updated copy.
                    manager.findAndUpdateItem(camera, entity)
                }

                // Loaded after the first loop's writes. For example, if the camera reports ids 1
                // and 2 and the local ids are 1, 3 and 4 with only 4 on the SD card, then only 3
                // is flagged.
                val localImageEntities = manager.imageMetadataSource.getAllImageMetadataOfCamera(camera)

                // Identify images that exist locally but not in current camera data
                val imagesToFlag = localImageEntities.filter { localEntity ->
                    !localEntity.isInSdCard &&
                            imageMetadataEntities.none { cameraEntity ->
                                cameraEntity.objectId == localEntity.objectId
                            }
                }

                // Flag these images and refresh their gallery entries
                imagesToFlag.forEach { entity ->
                    val updatedEntity = entity.copy(
                        isVisibleInThumbnailMode = true
                    )
                    updatedEntity.position = entity.position
                    manager.imageMetadataSource.updateMetadata(updatedEntity)
                    // As above, the stored copy is changed, while the gallery refresh receives the
                    // original entity.
                    manager.findAndUpdateItem(camera, entity)
                }

                // Falls back to an empty list when the manager holds no gallery items for this
                // camera.
                GalleryModeManager.SyncState.ComparisonSuccess(manager.galleryItemsByCamera[camera] ?: emptyList())
            }

            TransferManager.SyncState.Requesting ->
                GalleryModeManager.SyncState.Completed
        }

        // This is reached once per upstream state, after any storage updates above have run.
        collector.emit(mappedState)
    }
}
