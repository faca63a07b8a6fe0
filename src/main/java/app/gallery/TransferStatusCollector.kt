/*
 * Turns each transfer event from an upstream flow into a gallery TransferUpdate for one UI id and
 * forwards it to a downstream collector. Each branch first reads or changes the shared
 * GalleryModeManager state keyed by that id (item lookups, metadata updates, completion and delete
 * handling). It then builds the update with the manager's current collected item list, or an empty
 * list when none exists for the id. Fetching events are checked against manager.transferStates, so
 * a repeated (image name, percentage) pair produces no update at all.
 */
package app.gallery

import app.camera3.TransferImageMetadataContainer
import app.gallery.TransferManager.TransferEvent
import com.jallalio.unleashed.exceptions.FileTypeNotSupportedException
import com.jallalio.unleashed.exceptions.PayloadWithoutFileException
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class TransferStatusCollector<T>(
    private val collector: FlowCollector<GalleryModeManager.TransferUpdate>,
    private val manager: GalleryModeManager,
    private val uiId: String
): FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Smart-casts the generic value, so emit throws ClassCastException if a value of any other
        // type reaches it.
        value as TransferEvent
        // Only the Fetching branch can yield null here, and a null update is never forwarded
        // downstream.
        val update: GalleryModeManager.TransferUpdate? = run {
            when (value) {
                is TransferEvent.Queued -> {
                    Timber.d("Queued the ${value.progressOrValue}")
                    // Passes true, where the RemovedFromQueue branch makes the same call with
                    // false.
                    val maxProgress = manager.findPercentage(uiId, value.progressOrValue, true)
                    val updates = manager.collectedItems[uiId] ?: emptyList()
                    GalleryModeManager.TransferUpdate.Queued(maxProgress, updates)
                }

                is TransferEvent.Failed -> {
                    Timber.e("receivedTransferStatus Failed! ${value.progressOrValue}, $")
                    // The flag is true only when the failure is a FileTypeNotSupportedException.
                    val itemIndex: Int = manager.findDownloadedSize(uiId, value.objectId, value.progressOrValue is FileTypeNotSupportedException)
                    val progressOrValue = value.progressOrValue
                    // Both exception types carry a metadata container that is pushed to the
                    // completion helper, while any other failure skips the metadata update.
                    if (progressOrValue is PayloadWithoutFileException) {
                        manager.transferCompletionHelper.updateImageMetadata(uiId, progressOrValue.transferImageMetadataContainer)
                    } else if (progressOrValue is FileTypeNotSupportedException) {
                        manager.transferCompletionHelper.updateImageMetadata(uiId, progressOrValue.transferImageMetadataContainer)
                    }
                    val listItems = manager.collectedItems[uiId] ?: emptyList()
                    // The last argument is false only for FileTypeNotSupportedException and true
                    // for every other failure.
                    GalleryModeManager.TransferUpdate.Failed(itemIndex, listItems, manager.errorFromSyncFailure(value), value.progressOrValue !is FileTypeNotSupportedException,)
                }

                is TransferEvent.CanceledByUser -> {
                    Timber.d("CanceledByUser Transfer Status from  ${value.progressOrValue}")
                    // Title stays null when the id has no pending map or the map has no entry for
                    // this object.
                    val title = manager.pendingSizes[uiId]?.getOrDefault(value.progressOrValue, null)
                    val listItems = manager.collectedItems[uiId] ?: emptyList()
                    GalleryModeManager.TransferUpdate.CanceledByUser(title, listItems)
                }

                is TransferEvent.Requesting -> {
                    Timber.d("Requesting Transfer Status from  ${value.progressOrValue}")
                    val maxProgress = manager.findPercentageForQuality(uiId, value.progressOrValue)
                    val listItems = manager.collectedItems[uiId] ?: emptyList()
                    GalleryModeManager.TransferUpdate.Requesting(maxProgress, listItems)
                }

                is TransferEvent.Fetching -> {
                    val target = value.progressOrValue.percentage
                    val imageName = manager.pendingSizes[uiId]?.getOrDefault(value.progressOrValue.objectId, null)

                    // Only proceed if the pair for this uiId has changed
                    if (manager.transferStates[uiId] != Pair(imageName, target)) {

                        // State is stored only when a name was found. A pair with a null name is
                        // therefore never saved, so with a null name, two 40% events both pass the
                        // check and both emit.
                        if (imageName != null) {
                            manager.transferStates[uiId] = Pair(imageName, target)
                        }
                        // Throws ClassCastException if the payload's info is not a
                        // TransferImageMetadataContainer.
                        val info = value.progressOrValue.info as TransferImageMetadataContainer

                        // The third argument is true while the transfer is not yet completed, and
                        // no entity is attached yet.
                        val index = manager.findAndUpdateItem(uiId,info, !value.progressOrValue.isCompleted, null)

                        val listItems = manager.collectedItems[uiId] ?: emptyList()

                        GalleryModeManager.TransferUpdate.Fetching(index, listItems, value.progressOrValue.percentage)
                    } else {
                        null
                    }
                }

                is TransferEvent.Fetched -> {
                    Timber.d("Fetched completed ${value.transferPayloadContainer.objectId}")
                    // The entity returned by the completion helper is handed to findAndUpdateItem
                    // together with the item's metadata.
                    val entity = manager.transferCompletionHelper.completeTransfer(value.progressOrValue, value.transferPayloadContainer)
                    val info = value.transferPayloadContainer.info as TransferImageMetadataContainer

                    val index = manager.findAndUpdateItem(uiId,info, !value.transferPayloadContainer.isCompleted, entity)

                    val listItems = manager.collectedItems[uiId] ?: emptyList()
                    GalleryModeManager.TransferUpdate.Fetched(index, listItems)
                }

                is TransferEvent.DeletedOnCamera -> {
                    val entity = manager.transferCompletionHelper.onImageDelete(value.progressOrValue, value.objectId)

                    // The entity from the delete handler goes to the manager, which returns the
                    // index sent with the update.
                    val index = manager.imageDeleted(uiId, value.objectId, entity)
                    val listItems = manager.collectedItems[uiId] ?: emptyList()
                    GalleryModeManager.TransferUpdate.DeletedOnCamera(index, listItems)
                }

                is TransferEvent.RemovedFromQueue -> {
                    val maxProgress = manager.findPercentage(uiId, value.progressOrValue, false)
                    val updates = manager.collectedItems[uiId] ?: emptyList()
                    GalleryModeManager.TransferUpdate.RemovedFromQueue(maxProgress, updates)
                }
            }
        }

        // Emits on the caller's coroutine, so a slow downstream collector suspends handling of the
        // next upstream event.
        update?.let { collector.emit(it) }
    }

}
