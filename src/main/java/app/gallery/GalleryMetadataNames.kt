package app.gallery

import app.camera.model.DropdownMenuItem
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferPayloadContainer
import app.csv2.ImageMetadataHelper
import app.storage.localsource.ImageMetadataLocalSource
import entity.ImageMetadataEntity

// The names the gallery code (GalleryModeManager and its collectors) uses for the image metadata
// fields, the metadata helper, the local source, the transfer manager and its events.

/** The row id of the entity (its position). */
internal var ImageMetadataEntity.id: Int
    get() = position
    set(value) {
        position = value
    }

/** 255 marks an image hidden in the app (see GalleryModeManager.hideImageInApp). */
internal val ImageMetadataEntity.status: Int get() = imageType

/** Entities are ordered by their row id. */
internal val ImageMetadataEntity.sortOrder: Int get() = position

internal fun ImageMetadataHelper.availableSizes(entity: ImageMetadataEntity): List<Int> = parseSecondaryIntList(entity)
internal fun ImageMetadataHelper.downloadedSizes(entity: ImageMetadataEntity): List<Int> = parseIntList(entity)
internal fun ImageMetadataHelper.fileNames(entity: ImageMetadataEntity): List<String> = parseStringList(entity)
internal fun ImageMetadataHelper.encodeSizes(sizes: List<Int>): String = joinIntegers(sizes)
internal fun ImageMetadataHelper.encodeFileNames(fileNames: List<String>): String = joinStrings(fileNames)

/** (size index, file name) of every stored file whose name carries a size index. */
internal fun ImageMetadataHelper.sizesWithFileNames(entity: ImageMetadataEntity): List<Pair<Int, String>> = buildIndexedNames(entity)

internal suspend fun ImageMetadataLocalSource.getByObjectId(camera: String, objectId: Int): ImageMetadataEntity? =
    getFromObjectIdAndCamera(camera, objectId)

internal suspend fun ImageMetadataLocalSource.getById(id: Int): ImageMetadataEntity =
    checkNotNull(getFromId(id)) { "no image metadata with id $id" }

/** Gallery settings are kept in their own preferences file. */
private const val GALLERY_PREFERENCES_FILE = "gallery_mode"

internal fun SharedPreferencesManager.getIntFromFile(settingName: String, defaultValue: Int): Int =
    getIntFromFile(GALLERY_PREFERENCES_FILE, settingName, defaultValue)

internal fun SharedPreferencesManager.putIntInFile(settingName: String, value: Int) =
    putIntInFile(GALLERY_PREFERENCES_FILE, settingName, value)

internal suspend fun TransferManager.complete(container: TransferPayloadContainer) = onPayloadReceived(container)
internal suspend fun TransferManager.cancel(objectIds: List<Int>) = cancelTransferOf(objectIds)
internal suspend fun TransferManager.updateSyncState() = requestImageList()

// The value each transfer event and sync state carries first.
internal val TransferManager.TransferEvent.Queued.progressOrValue: Int get() = objectId
internal val TransferManager.TransferEvent.Requesting.progressOrValue: Int get() = objectId
internal val TransferManager.TransferEvent.CanceledByUser.progressOrValue: Int get() = objectId
internal val TransferManager.TransferEvent.RemovedFromQueue.progressOrValue: Int get() = objectId
internal val TransferManager.TransferEvent.Failed.progressOrValue: Exception get() = exception
internal val TransferManager.TransferEvent.Fetching.progressOrValue: TransferPayloadContainer get() = payloadContainer
internal val TransferManager.TransferEvent.Fetched.progressOrValue: String get() = camera
internal val TransferManager.TransferEvent.DeletedOnCamera.progressOrValue: String get() = camera
internal val TransferManager.SyncState.Progress.progressOrValue: Int get() = processed
internal val TransferManager.SyncState.ObjectListChanged.progressOrValue: List<ImageMetadataEntity> get() = outDatedEntities

/** The object id of an image payload (-1 for other payloads). */
internal val TransferPayloadContainer.objectId: Int
    get() = (info as? TransferImageMetadataContainer)?.objectId ?: -1

internal val TransferPayloadContainer.isCompleted: Boolean get() = isCompleted()

/** The menu's delete rows (PickerItem.Download.Action) apply to photos and videos alike. */
internal val DropdownMenuItem.isVideo: Boolean get() = false
