/*
 * Keeps, for each camera, an in-memory gallery list built from stored image metadata and the image
 * files on disk, and routes size requests, cancels and deletes to one TransferManager per device.
 * pendingSizes maps each camera's object ids to the UI id of the list item they belong to, so an
 * image and its linked entities share one item. Item changes go through findItem, which copies the
 * camera's list, runs a callback on the found index and writes the copy back. Most list operations
 * use `!!` on fileNamesByQuality[camera], so getAllGalleryImageUiItemsFromDatabase must have run
 * for that camera first. The sync and transfer flows get this manager and read its state through
 * the internal accessors near the end.
 */
package app.gallery

import app.camera.model.CameraIconGlyphs
import app.camera.model.DropdownMenuItem
import app.camera.model.GalleryImageUiItem
import app.camera.model.PickerItem
import app.camera.settings.parseCameraModel
import app.camera3.TransferImageMetadataContainer
import app.camera3.TransferPayloadContainer
import app.storage.localsource.ImageMetadataLocalSource
import app.devices.ResourceProvider
import app.device.decode.CameraModelMapper
import app.settings2.ResourceKey
import app.csv2.ImageMetadataHelper
import kotlinx.coroutines.withTimeoutOrNull
import app.settings2.MessageSeverity
import app.settings2.UserError
import app.unleashed.Unleashed
import app.layout.GalleryModeFileManagementHelper
import app.layout.GalleryModeTransferCompletionHelper
import table.EncodingTableManager
import entity.ImageMetadataEntity
import com.jallalio.unleashed.exceptions.GallerySyncFailException
import com.jallalio.unleashed.exceptions.PayloadWithoutFileException
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.camera.model.GalleryItem2
import app.logging.Logger


/**
 * Only transferManagers is guarded by a mutex; the per-camera maps and cachedIndex are read and
 * written without locking.
 */
class GalleryModeManager(
    private val imageMetadataLocalSource: ImageMetadataLocalSource,
    private val fileManagementHelper: GalleryModeFileManagementHelper,
    private val transferManagerFactory: TransferManager.RequestFactory,
    private val tableManager: EncodingTableManager,
    private val resourcesManager: ResourceProvider,
    private val sharedPreferencesManager: SharedPreferencesManager,
    internal val metadataHelper: ImageMetadataHelper,
    internal val transferCompletionHelper: GalleryModeTransferCompletionHelper,
    internal val appStateManager: AppStateManager,
    private val cameraModelMapper: CameraModelMapper,
) {
    /**
     * requestSizeForImage checks these in a fixed order: NOT_SUPPORTED when no entity offers the
     * size, then HIGHER_RES_DOWNLOADED, then ALREADY_DOWNLOADED, else REQUESTING.
     */
    enum class DownloadRequestResult { NOT_SUPPORTED, ALREADY_DOWNLOADED, REQUESTING, HIGHER_RES_DOWNLOADED }

    /**
     * The states a sync flow emits. Syncing and SyncFailed also expose their value as
     * collectedList, so a reader can use one property name across states.
     */
    sealed class SyncState {
        data class ComparisonSuccess(val collectedList: List<GalleryItem2>) : SyncState()
        object Completed : SyncState()
        /**
         * collectedList returns the same number as percentage; it is not a list.
         */
        class Syncing(val percentage: Int) : SyncState() {
            /** The sync progress in percent, under the name the gallery screen reads. */
            val collectedList: Int get() = percentage
        }
        object NotStarted : SyncState()
        object Idle : SyncState()
        class Progress(val percentage: Int) : SyncState()
        /**
         * The wrapped exception is also reachable as collectedList.
         */
        data class SyncFailed(val exception: GallerySyncFailException) : SyncState() {
            /** The failure, under the name the gallery screen reads. */
            val collectedList: GallerySyncFailException get() = exception
        }
    }

    /**
     * Each update carries the camera's whole list after the change; changedIndex is the affected
     * position in that list, or -1 when the item was not found.
     */
    sealed class TransferUpdate(open val collectedList: List<GalleryItem2>) {
        data class Fetching(val changedIndex: Int, override val collectedList: List<GalleryItem2>, val percentage: Int) : TransferUpdate(collectedList)
        data class Fetched(val changedIndex: Int, override val collectedList: List<GalleryItem2>) : TransferUpdate(collectedList)
        data class Queued(val changedIndex: Int, override val collectedList: List<GalleryItem2>) : TransferUpdate(collectedList)
        data class Failed(
            val changedIndex: Int,
            override val collectedList: List<GalleryItem2>,
            val exception: UserError,
            val showErrorToUser: Boolean,
        ) : TransferUpdate(collectedList)
        data class Requesting(private val changedIndex: Int, override val collectedList: List<GalleryItem2>) : TransferUpdate(collectedList)
        /**
         * Identified by UI id rather than by list index.
         */
        data class CanceledByUser(val uiId: String?, override val collectedList: List<GalleryItem2>) : TransferUpdate(collectedList)
        data class RemovedFromQueue(val changedIndex: Int, override val collectedList: List<GalleryItem2>) : TransferUpdate(collectedList)
        data class DeletedOnCamera(val changedIndex: Int, override val collectedList: List<GalleryItem2>) : TransferUpdate(collectedList)
    }

    /**
     * Keyed by the device object; it is read and written only inside syncMutex, in
     * getTransferManager.
     */
    private val transferManagers = mutableMapOf<Unleashed, TransferManager>()
    /**
     * Also held while getCameraName polls, so a slow camera can make other callers wait up to
     * CAMERA_NAME_TIMEOUT_MS.
     */
    private val syncMutex = Mutex()
    /**
     * Serializes payload completion, so only one container is handed to a manager at a time.
     */
    private val transferMutex = Mutex()

    // Gallery items shown per camera
    internal val fileNamesByQuality = mutableMapOf<String, List<GalleryItem2>>()
    // Object id -> ui id mapping per camera
    internal val pendingSizes = mutableMapOf<String, MutableMap<Int, String>>()
    // Last reported transfer progress (ui id, percentage) per camera
    internal var transferStates = mutableMapOf<String, Pair<String, Int>>()

    // Index of the last item found by findItem, checked first on the next lookup
    private var cachedIndex = 0

    /**
     * Throws when the device has no camera name, because getTransferManager then returns null. A
     * changed object list is written to the database and answered with the camera's current list.
     */
    suspend fun getSyncStatusFlowFor(unleashed: Unleashed, camera: String): Flow<SyncState> =
        SyncStatusFlow(getTransferManager(unleashed)!!.getSyncState(), this, camera)

    /** Maps the transfer manager's events onto this camera's list (see TransferStatusCollector). */
    suspend fun getTransferStatusFlowFor(unleashed: Unleashed, camera: String): Flow<TransferUpdate> =
        TransferStatusFlow(getTransferManager(unleashed)!!.getEvents(), this, camera)

    // ---- Transfer management ----

    private suspend fun getTransferManager(unleashed: Unleashed): TransferManager? =
        syncMutex.withLock {
            // Runs on every call, even when a manager already exists for this device, because the
            // null check decides whether one is returned.
            val name = getCameraName(unleashed)
            if (name != null) {
                // A manager is created once per device, with the name read on the first successful
                // poll; later calls reuse it whatever name they read.
                transferManagers.getOrPut(unleashed) { transferManagerFactory.create(unleashed, name) }
            } else {
                // Callers that use `?.` then do nothing, while the two flow getters throw on the
                // `!!`.
                null
            }
        }

    /**
     * Returns null when the poll returns null or takes longer than 3000 ms; the poll runs on the
     * Default dispatcher.
     */
    suspend fun getCameraName(unleashed: Unleashed): String? =
        withContext(Dispatchers.Default) { withTimeoutOrNull(CAMERA_NAME_TIMEOUT_MS) { CameraInfoPoller(unleashed).poll() } }

    /**
     * Works across every entity mapped to the item's UI id, meaning the image and its linked
     * entities. Sorting by id makes the entity with the lowest id win when several offer the
     * requested size.
     */
    suspend fun requestSizeForImage(
        unleashed: Unleashed,
        galleryUiItem: GalleryImageUiItem,
        sizeToRequest: Int,
        imageExists: Boolean,
        canHiResBeDownloaded: Boolean,
    ): DownloadRequestResult = withContext(Dispatchers.IO) {
        // The keys of the filtered map are the object ids that belong to this UI item.
        val objectIds = (pendingSizes[galleryUiItem.camera] ?: emptyMap()).filter { it.value == galleryUiItem.uiElementId }
        val entities = ArrayList<ImageMetadataEntity>()
        for (objectId in objectIds.keys) {
            imageMetadataLocalSource.getByObjectId(galleryUiItem.camera, objectId)?.let { entities.add(it) }
        }
        val sortedEntities = entities.sortedBy { it.id }
        // Flattens to (entity, size) pairs, one per available size of each entity, in entity-id
        // order.
        val availableSizes = sortedEntities.map { entity -> metadataHelper.availableSizes(entity).map { entity to it } }.flatten()
        val downloadedSizes = sortedEntities.map { entity -> metadataHelper.downloadedSizes(entity).map { entity to it } }.flatten()
        // A stored size matches when it is equal or its low four bits are equal. For example, a
        // request for 3 matches a stored 35, because 35 and 0xf is 3.
        val match = findEntityWithSize(availableSizes, sizeToRequest)
            ?: return@withContext DownloadRequestResult.NOT_SUPPORTED
        // Only the low four bits are compared. A downloaded 4 against a request for 3 gives
        // HIGHER_RES_DOWNLOADED, but only after the size was found to be available.
        if (canHiResBeDownloaded && downloadedSizes.any { (it.second and 0xf) > (sizeToRequest and 0xf) }) {
            return@withContext DownloadRequestResult.HIGHER_RES_DOWNLOADED
        }
        // ALREADY_DOWNLOADED is returned only when the caller says the image file exists, so a
        // stale downloaded size in the database does not block a new request.
        if (imageExists && downloadedSizes.any { (it.second and 0xf) == (sizeToRequest and 0xf) }) {
            return@withContext DownloadRequestResult.ALREADY_DOWNLOADED
        }
        // The matched stored value (for example 35 rather than 3) is sent. REQUESTING is returned
        // even when no transfer manager could be obtained.
        getTransferManager(unleashed)?.requestTransfer(match.first.objectId, match.second, 0)
        DownloadRequestResult.REQUESTING
    }

    /**
     * Single-entity variant used by the default-size path. Because skipIfDownloaded defaults to
     * false and that caller does not pass it, it never returns ALREADY_DOWNLOADED there.
     */
    private suspend fun requestSizeForImage(
        unleashed: Unleashed,
        entity: ImageMetadataEntity,
        size: Int,
        skipIfDownloaded: Boolean = false,
    ): DownloadRequestResult = withContext(Dispatchers.IO) {
        val match = findEntityWithSize(metadataHelper.availableSizes(entity).map { entity to it }, size)
            ?: return@withContext DownloadRequestResult.NOT_SUPPORTED
        // The downloaded list is searched for the masked size, so a stored 35 is checked as 3.
        if (skipIfDownloaded && metadataHelper.downloadedSizes(entity).contains(size and 0xf)) {
            return@withContext DownloadRequestResult.ALREADY_DOWNLOADED
        }
        getTransferManager(unleashed)?.requestTransfer(entity.objectId, match.second, 0)
        DownloadRequestResult.REQUESTING
    }

    /**
     * Finds the camera's default size among all entities of the item, steps down to smaller sizes
     * when it is not offered, and requests the first one found. If nothing matches, it returns
     * without doing anything.
     */
    suspend fun requestDefaultDownloadSizeForItem(item: GalleryImageUiItem, unleashed: Unleashed) {
        var size = getDefaultDownloadSize(item.camera)
        val objectIds = (pendingSizes[item.camera] ?: emptyMap()).filter { it.value == item.uiElementId }
        val entities = ArrayList<ImageMetadataEntity>()
        for (objectId in objectIds.keys) {
            imageMetadataLocalSource.getByObjectId(item.camera, objectId)?.let { entities.add(it) }
        }
        val sizes = entities.sortedBy { it.id }.map { entity -> metadataHelper.availableSizes(entity).map { entity to it } }.flatten()
        // A default of 5 that is never offered is tried as 5, 4, 3, 2 and then 1. After 1 the when
        // falls to else and the loop ends.
        var match = findEntityWithSize(sizes, size)
        var triedLarge = false
        var triedMedium = false
        // Fall back to smaller sizes until one is available
        while (match == null) {
            // triedLarge and triedMedium decide whether 2 and 3 step to each other or drop to 1.
            // Any size outside 2 to 5, including 1, stops the search.
            size = when (size) {
                2 -> if (!triedLarge) 3 else 1
                3 -> if (!triedMedium) 2 else 1
                4 -> 3
                5 -> 4
                else -> break
            }
            match = findEntityWithSize(sizes, size)
            triedLarge = triedLarge || size == 3
            triedMedium = triedMedium || size == 2
        }
        // Reached through the break with no match; nothing is requested and no result is reported.
        if (match == null) return
        // The overload searches again, but only among the matched entity's own sizes, and sends
        // the matched stored value.
        requestSizeForImage(unleashed, match.first, match.second)
    }

    /**
     * Returns null when no manager is available. The lock order is transferMutex first, then
     * syncMutex inside getTransferManager.
     */
    suspend fun receivedTransferPayloadContainer(unleashed: Unleashed, container: TransferPayloadContainer): Unit? =
        transferMutex.withLock { getTransferManager(unleashed)?.complete(container) }

    /**
     * name is compared with the UI ids stored in pendingSizes, so it must be an item's
     * uiElementId. The call returns at once when the camera's mapping was never built.
     */
    suspend fun cancelTransferOf(unleashed: Unleashed, camera: String, name: String) {
        val size2ObjectIds = pendingSizes[camera] ?: return
        // Every object id mapped to the item, including linked ones, is cancelled in one call. An
        // unknown UI id sends an empty list.
        size2ObjectIds.filter { it.value == name }.keys.let { oids -> getTransferManager(unleashed)?.cancel(oids.toList()) }
    }

    suspend fun deleteImageFromCamera(unleashed: Unleashed, camera: String, name: String) {
        val size2ObjectIds = pendingSizes[camera] ?: return
        // Same lookup as cancelTransferOf; all object ids of the item are deleted on the camera
        // together.
        size2ObjectIds.filter { it.value == name }.keys.let { oids -> getTransferManager(unleashed)?.deleteObjects(oids.toList()) }
    }

    /**
     * Rebuilds the list from the database only when the camera has no object-id mapping yet. The
     * refreshed sync state then reaches callers through the sync flow, not through a return value.
     */
    suspend fun getUpToDateGalleryGalleryUiItems(unleashed: Unleashed, camera: String) {
        if ((pendingSizes[camera] ?: emptyMap()).isEmpty()) getAllGalleryImageUiItemsFromDatabase(camera)
        getTransferManager(unleashed)?.updateSyncState()
    }

    // ---- Database-driven UI list ----

    suspend fun getAllGalleryImageUiItemsFromDatabase(camera: String): List<GalleryImageUiItem> {
        // The map is created once and never cleared here, so entries from earlier loads stay until
        // they are overwritten or removed.
        pendingSizes.getOrPut(camera) { LinkedHashMap() }
        // Indexed by file name so that each stored file name can be resolved to a file on disk.
        val cameraFiles = fileManagementHelper.getCameraImageFiles(camera).associateBy { it.name }
        // Hidden images are skipped; linked entities are merged into the image they belong to
        val (standaloneEntities, linkedEntities) = imageMetadataLocalSource.getAllImageMetadataOfCamera(camera)
            .filter { it.status != 255 }
            .partition { it.linkedToPhoto == null }
        val items = ArrayList<GalleryImageUiItem>()
        for (entity in standaloneEntities) {
            // An empty list becomes null, so createGalleryImageUiItem skips merging for images
            // without linked entities.
            val linked = linkedEntities.filter { it.linkedToPhoto == entity.id }.takeIf { it.isNotEmpty() }
            // Returns null when neither a thumbnail nor a largest-size file is on disk. Such an
            // image is left out of the list and gets no mapping.
            val item = createGalleryImageUiItem(camera, entity, linked, cameraFiles)
            if (item != null) {
                // The image and each linked entity map to the same UI id. The `filter { it.value
                // == uiElementId }` lookups in the other methods depend on this grouping.
                pendingSizes[camera]?.put(entity.objectId, item.uiElementId)
                linked?.forEach { pendingSizes[camera]?.put(it.objectId, item.uiElementId) }
                items.add(item)
            }
        }
        // Replaces the camera's list as a whole, in the order of the standalone entities from the
        // database.
        fileNamesByQuality[camera] = items
        return items
    }

    suspend fun getAllCameras(): List<String> = imageMetadataLocalSource.getAllCameras()

    // ---- Drop‑down / quality menu helpers ----

    fun getDefaultDownloadSize(camera: String): Int =
        sharedPreferencesManager.getIntFromFile("${camera}_DEFAULT_DOWNLOAD_SIZE", -1).takeIf { it > -1 }
            ?: 3.also { setDefaultDownloadSize(camera, it) }

    /**
     * Only the low four bits are stored, so 35 is saved as 3. getDefaultDownloadSize calls this to
     * persist 3 when the stored value is missing or negative.
     */
    fun setDefaultDownloadSize(camera: String, size: Int) {
        sharedPreferencesManager.putIntInFile("${camera}_DEFAULT_DOWNLOAD_SIZE", size and 0xf)
    }

    fun getCameraModel(camera: String): String = camera.parseCameraModel(cameraModelMapper)

    /**
     * Deletes the item's files from disk, rewrites each of its entities as hidden, and removes the
     * item from the list. It returns the updated list and the removed index, or -1 when the item
     * was not in the list.
     */
    suspend fun hideImageInApp(camera: String, uiId: String): Pair<List<GalleryItem2>, Int> {
        val objectIds = (pendingSizes[camera] ?: emptyMap()).filter { it.value == uiId }
        val entities = ArrayList<ImageMetadataEntity>()
        for (objectId in objectIds.keys) {
            imageMetadataLocalSource.getByObjectId(camera, objectId)?.let { entities.add(it) }
        }
        for (entity in entities) {
            for (fileName in metadataHelper.fileNames(entity)) {
                // File names that parseFileIndex cannot read are not deleted.
                val fileIndex = fileManagementHelper.parseFileIndex(fileName)
                if (fileIndex != null) fileManagementHelper.deleteImageFile(camera, fileName, fileIndex)
            }
            // Mark the image as hidden and forget its downloaded files
            val hidden = entity.copy(imageType = 255, downloadedSizes = "", storageFileNames = "")
            // The id is copied over explicitly so the update writes to the same database row.
            hidden.id = entity.id
            imageMetadataLocalSource.updateMetadata(hidden)
        }
        var removedIndex = -1
        // onNotFound only returns removedIndex, which is still -1 at that point.
        findItem(
            camera,
            uiId,
            onFound = { list, index ->
                list.removeAt(index)
                removedIndex = index
            },
            onNotFound = { removedIndex },
        )
        return (fileNamesByQuality[camera] ?: emptyList()) to removedIndex
    }

    /**
     * Removes the item that a deleted object belonged to and returns its former index, or -1. When
     * the deleted entity is linked to another image, that image's UI id is used instead of the
     * object's own.
     */
    internal suspend fun imageDeleted(camera: String, objectId: Int, entity: ImageMetadataEntity?): Int {
        val oldUiId = pendingSizes[camera]?.get(objectId)
        var uiId = oldUiId
        val linkedId = entity?.linkedToPhoto
        if (linkedId != null) {
            // The result is used as non-null, so the linked id must exist in the database.
            val linkedEntity = imageMetadataLocalSource.getById(linkedId)
            val linkedUiId = pendingSizes[camera]?.get(linkedEntity.objectId)
            if (linkedUiId != oldUiId) {
                // When the object had its own item, separate from the linked image's item, that
                // item is dropped first. The `!!` requires the camera's list to be loaded.
                val items = fileNamesByQuality[camera]!!.toMutableList()
                items.firstOrNull { it.uiElementId == oldUiId }?.let { items.remove(it) }
                fileNamesByQuality[camera] = items
            }
            if (linkedUiId != null) {
                pendingSizes[camera]?.put(objectId, linkedUiId)
                uiId = linkedUiId
            }
        }
        // The item found is removed as a whole, even when it is the linked image's item. Only the
        // deleted entity's mapping is removed, not those of other entities that share the UI id.
        return findItem(camera, uiId, onFound = { list, index ->
            list.removeAt(index)
            entity?.let { pendingSizes[camera]?.remove(it.objectId) }
        })
    }

    /**
     * Matches the database to the files actually on disk for one item. It returns null unless the
     * item's best-quality file is among the missing ones; then it removes the item and returns its
     * index and the new list.
     */
    suspend fun updateDatabaseRespectToFileExistence(item: GalleryImageUiItem): Pair<Int, List<GalleryItem2>>? {
        val objectIds = (pendingSizes[item.camera] ?: emptyMap()).filter { it.value == item.uiElementId }
        val entities = ArrayList<ImageMetadataEntity>()
        for (objectId in objectIds.keys) {
            imageMetadataLocalSource.getByObjectId(item.camera, objectId)?.let { entities.add(it) }
        }
        val cameraFiles = fileManagementHelper.getCameraImageFiles(item.camera).associateBy { it.name }
        var missingFileNames: List<String> = ArrayList()
        for (entity in entities) {
            val fileNames = metadataHelper.fileNames(entity)
            // A file counts as missing when no file with that name is in the camera folder.
            val missing = fileNames.filter { cameraFiles[it] == null }
            if (missing.isNotEmpty()) {
                missingFileNames = missingFileNames + missing
                val existing = fileNames - missing.toSet()
                val encodedFileNames = metadataHelper.encodeFileNames(existing)
                val downloadedSizes = ArrayList<Int>()
                for (fileName in existing) {
                    // Downloaded sizes are rebuilt from the indexes parsed from the remaining file
                    // names; names without a parsable index add no size.
                    fileManagementHelper.parseFileIndex(File(fileName).nameWithoutExtension)?.let { downloadedSizes.add(it) }
                }
                val updated = entity.copy(downloadedSizes = metadataHelper.encodeSizes(downloadedSizes), storageFileNames = encodedFileNames)
                updated.id = entity.id
                imageMetadataLocalSource.updateMetadata(updated)
            }
        }
        if (missingFileNames.isEmpty()) return null
        // For example, if only the thumbnail is gone, the database is still corrected but null is
        // returned and the list stays as it is.
        if (!missingFileNames.contains(item.bestQualityFile?.name)) return null
        // The index is -1 when the item is no longer in the list.
        val index = findItem(item.camera, item.uiElementId, onFound = { list, foundIndex -> list.removeAt(foundIndex) })
        return index to (fileNamesByQuality[item.camera] ?: emptyList())
    }

    /**
     * Clears the database and the files only; the in-memory list and mapping for the camera are
     * left as they were.
     */
    suspend fun deleteGalleryForCamera(camera: String) {
        imageMetadataLocalSource.deleteAllMetadataOf(camera)
        fileManagementHelper.deleteAllImagesOf(camera)
    }

    /**
     * Values are not masked here: 34 and 35 pick the same glyphs as 2 and 3, and any other value
     * outside 1 to 5 throws.
     */
    fun getTransferDestination(quality: Int, temporary: Boolean) = when (quality) {
        1 -> if (temporary) app.camera.model.CameraIconGlyphs.Symbol20xDownloadAndroid else app.camera.model.CameraIconGlyphs.ImageModeSmall
        2 -> if (temporary) app.camera.model.CameraIconGlyphs.Symbol20xDownloadAndroidM else app.camera.model.CameraIconGlyphs.ImageModeMedium
        3 -> if (temporary) app.camera.model.CameraIconGlyphs.Symbol20xDownloadAndroidL else app.camera.model.CameraIconGlyphs.ImageModeLarge
        4 -> if (temporary) app.camera.model.CameraIconGlyphs.Symbol20xDownloadAndroidF else app.camera.model.CameraIconGlyphs.ImageModeFullSize
        5 -> if (temporary) app.camera.model.CameraIconGlyphs.Symbol20xDownloadAndroidO else app.camera.model.CameraIconGlyphs.ImageModeOriginal
        34 -> if (temporary) app.camera.model.CameraIconGlyphs.Symbol20xDownloadAndroidM else app.camera.model.CameraIconGlyphs.ImageModeMedium
        35 -> if (temporary) app.camera.model.CameraIconGlyphs.Symbol20xDownloadAndroidL else app.camera.model.CameraIconGlyphs.ImageModeLarge
        else -> throw IllegalArgumentException("Unknown image quality type codedValue: $quality")
    }

    /**
     * Null when the encoding table has no "picker" entry for this quality.
     */
    fun getImageModeName(quality: Int): String? = tableManager.select(ResourceKey.CameraSettingKey.ImageMode, quality, "picker")?.user

    /**
     * Selected by the low four bits but built with the unmasked quality. For example, 35 gives
     * Large carrying 35, while 1 or 0 give null.
     */
    fun getQualityPickerItem(quality: Int, isDownloaded: Boolean, color: Int = 2131034852): PickerItem.Download.Quality? =
        when (quality and 0xf) {
            2 -> PickerItem.Download.Quality.Medium(isDownloaded, quality, color)
            3 -> PickerItem.Download.Quality.Large(isDownloaded, quality, color)
            4 -> PickerItem.Download.Quality.FullSize(isDownloaded, quality, color)
            5 -> PickerItem.Download.Quality.Original(isDownloaded, quality, color)
            else -> null
        }

    /**
     * The three default action entries, each with a label from the resource provider.
     */
    fun defaultDropdownItems(): List<DropdownMenuItem> = listOf(
        PickerItem.Download.Action.DownloadFroyo(resourcesManager.getString(2131886451)).icon,
        PickerItem.Download.Action.DownloadLollipop(resourcesManager.getString(2131886448)).icon,
        PickerItem.Download.Action.DownloadOreo(resourcesManager.getString(2131886447)).icon,
    )

    /**
     * For images, entries flagged as video are removed; for videos, all three are kept.
     */
    fun getDropdownItems(isVideo: Boolean): List<DropdownMenuItem> {
        val items = defaultDropdownItems().toMutableList()
        if (!isVideo) {
            items.removeIf { it.isVideo }
        }
        return items
    }

    /**
     * Collects the sizes of every entity mapped to the item. The item counts as a video when any
     * of those entities is one.
     */
    suspend fun generateDropdownItemsFor(item: GalleryItem2, showQualities: Boolean): List<DropdownMenuItem> {
        if (!showQualities) return getDropdownItems(false)
        val objectIds = (pendingSizes[item.camera] ?: emptyMap()).filter { it.value == item.uiElementId }
        val entities = ArrayList<ImageMetadataEntity>()
        for (objectId in objectIds.keys) {
            imageMetadataLocalSource.getByObjectId(item.camera, objectId)?.let { entities.add(it) }
        }
        // distinct removes sizes that the image and its linked entities both report.
        val availableSizes = entities.map { metadataHelper.availableSizes(it) }.flatten().distinct()
        val downloadedSizes = entities.map { metadataHelper.downloadedSizes(it) }.flatten().distinct()
        val isVideo = entities.any { it.isVideo }
        return createPickerItems(availableSizes, downloadedSizes, isVideo)
    }

    /**
     * Masking and distinct turn stored 3 and 35 into a single Large entry. The quality entries
     * come in ascending order, ahead of the default action entries.
     */
    private fun createPickerItems(availableSizes: List<Int>, downloadedSizes: List<Int>, isVideo: Boolean): List<DropdownMenuItem> {
        // One entry per available quality except the thumbnail, followed by the default items
        val qualityItems = availableSizes.map { it and 0xf }.distinct().sorted().mapNotNull { quality ->
            if (quality == 1) return@mapNotNull null
            // A quality with no name in the encoding table gets no entry.
            val name = getImageModeName(quality) ?: return@mapNotNull null
            val isDownloaded = downloadedSizes.any { it == quality || it == (quality and 0xf) }
            val title = resourcesManager.getString(2131886465, name)
            // getQualityPickerItem is null for masked values outside 2 to 5, so a named quality
            // such as 6 would throw on the `!!`.
            val glyph = getQualityPickerItem(quality, isDownloaded)!!.glyph
            DropdownMenuItem(quality, null, title, glyph, isVideo)
        }
        return qualityItems + getDropdownItems(isVideo)
    }

    /**
     * Used in failure messages. The value is masked first, so 35 reads "Large (Full HD)"; any
     * unknown value gives an empty string.
     */
    private fun describeQuality(quality: Int): String = when (quality and 0x0F) {
        1 -> "Small (Thumbnail)"
        2 -> "Medium (VGA)"
        3 -> "Large (Full HD)"
        4 -> "Full Size"
        5 -> "Original"
        34 -> "Medium (VGA)"
        35 -> "Large (Full HD)"
        else -> ""
    }

    // ---- Private helpers ----

    private suspend fun findItem(
        camera: String,
        uiId: String?,
        onFound: (suspend (MutableList<GalleryItem2>, Int) -> Unit)?,
        onNotFound: (suspend (MutableList<GalleryItem2>) -> Int)? = null,
    ): Int {
        // Works on a copy, and the `!!` requires the camera's list to be loaded. The copy is
        // written back after the callback, even when nothing changed.
        val items = fileNamesByQuality[camera]!!.toMutableList()
        val foundIndex: Int
        // A fast path: when the item at the last found index still has this UI id, the scan is
        // skipped. After a removal shifts the list, the check fails and a full scan runs.
        if (uiId != null && items.getOrNull(cachedIndex)?.uiElementId == uiId) {
            foundIndex = cachedIndex
        } else {
            // A miss stores -1, and getOrNull(-1) is null, so the next lookup always scans.
            foundIndex = items.indexOfFirst { it.uiElementId == uiId }
            cachedIndex = foundIndex
        }
        var result = foundIndex
        // On a miss, the result is whatever onNotFound returns, or -1 when there is none. On a
        // hit, it is the found index, even if onFound removed that element.
        if (foundIndex <= -1) {
            if (onNotFound != null) {
                result = onNotFound(items)
            }
        } else if (onFound != null) {
            onFound(items, foundIndex)
        }
        fileNamesByQuality[camera] = items
        return result
    }

    /**
     * Applies a transfer event to the list. It points a linked object at its image's item, updates
     * that item's sizes, queued flag and best file, or, when no item exists, builds one, inserts
     * it at the top and returns 0.
     */
    internal suspend fun findAndUpdateItem(
        camera: String,
        container: TransferImageMetadataContainer,
        isTransferring: Boolean,
        entity: ImageMetadataEntity?,
    ): Int {
        // Without a linked entity, the object's own mapping is used; a null UI id makes findItem
        // miss.
        val oldUiId = pendingSizes[camera]?.get(container.objectId)
        var uiId = oldUiId
        val linkedId = entity?.linkedToPhoto
        if (linkedId != null) {
            // A linked entity belongs to the item of the image it is linked to
            val linkedEntity = imageMetadataLocalSource.getById(linkedId)
            val linkedUiId = pendingSizes[camera]?.get(linkedEntity.objectId)
            // Drops the object's own separate item once it is known to belong to the linked
            // image's item.
            if (linkedUiId != oldUiId) {
                val items = fileNamesByQuality[camera]!!.toMutableList()
                items.firstOrNull { it.uiElementId == oldUiId }?.let { items.remove(it) }
                fileNamesByQuality[camera] = items
            }
            if (linkedUiId != null) {
                pendingSizes[camera]?.put(container.objectId, linkedUiId)
                uiId = linkedUiId
            }
        }
        return findItem(
            camera,
            uiId,
            onFound = { list, index ->
                val current = list[index] as? GalleryImageUiItem
                if (current != null && entity != null) {
                    // A fetched size's file is the item's best quality, as a list read from the database gives it.
                    val fetched = createGalleryImageUiItem(camera, entity, null, fileManagementHelper.getCameraImageFiles(camera).associateBy { it.name })
                    // The best file from the freshly built item is used when it exists; otherwise
                    // the current one stays. Name, size and UI id are kept from the current item.
                    list[index] = current.copy(downloadedSizes = metadataHelper.downloadedSizes(entity), isQueued = isTransferring,
                        bestQualityFile = fetched?.bestQualityFile ?: current.bestQualityFile)
                }
            },
            onNotFound = { list ->
                val files = fileManagementHelper.getCameraImageFiles(camera).associateBy { it.name }
                val newEntity = entity ?: imageMetadataLocalSource.getByObjectId(camera, container.objectId)
                val newItem = newEntity?.let { createGalleryImageUiItem(camera, it, null, files) }?.copy(isQueued = isTransferring)
                if (newItem == null) {
                    -1
                } else {
                    // New items go to the front, so the returned index is 0. The mapping is
                    // recorded so later events for this object find the item.
                    list.add(0, newItem)
                    pendingSizes[camera]?.put(container.objectId, newItem.uiElementId)
                    0
                }
            },
        )
    }

    /**
     * Changes only the downloaded sizes of the item the entity maps to, and returns its index or
     * -1.
     */
    internal suspend fun refreshItem(camera: String, entity: ImageMetadataEntity): Int =
        findItem(camera, pendingSizes[camera]?.get(entity.objectId), onFound = { list, index ->
            (list[index] as? GalleryImageUiItem)?.let { list[index] = it.copy(downloadedSizes = metadataHelper.downloadedSizes(entity)) }
        })

    /**
     * A null object id, or one with no mapping, passes a null UI id, which ends as -1 without a
     * change.
     */
    internal suspend fun markItemByObjectId(camera: String, objectId: Int?, isTransferring: Boolean): Int =
        markItem(camera, objectId?.let { pendingSizes[camera]?.get(it) }, isTransferring)

    private suspend fun markItem(camera: String, uiId: String?, isTransferring: Boolean): Int =
        findItem(camera, uiId, onFound = { list, index ->
            (list[index] as? GalleryImageUiItem)?.let { list[index] = it.copy(isQueued = isTransferring) }
        })

    /**
     * Clears the queued flag of the item the object maps to and returns its index or -1.
     */
    private suspend fun resetItem(camera: String, objectId: Int?): Int =
        findItem(camera, objectId?.let { pendingSizes[camera]?.get(it) }, onFound = { list, index ->
            (list[index] as? GalleryImageUiItem)?.let { list[index] = it.copy(isQueued = false) }
        })

    /**
     * Clears the queued flag. When the error is shown to the user, the camera's last progress
     * entry is also dropped.
     */
    internal suspend fun updateFailedItem(camera: String, objectId: Int?, showErrorToUser: Boolean): Int =
        findItem(camera, objectId?.let { pendingSizes[camera]?.get(it) }, onFound = { list, index ->
            (list[index] as? GalleryImageUiItem)?.let { list[index] = it.copy(isQueued = false) }
            if (showErrorToUser) transferStates.remove(camera)
        })

    /**
     * Returns the first pair in list order whose size is equal or has equal low four bits; with
     * sizes [34, 3] and a request for 2, it returns 34.
     */
    private fun findEntityWithSize(sizes: List<Pair<ImageMetadataEntity, Int>>, size: Int): Pair<ImageMetadataEntity, Int>? =
        sizes.firstOrNull { it.second == size || (it.second and 0xf) == size }

    private suspend fun createGalleryImageUiItem(
        camera: String,
        entity: ImageMetadataEntity,
        linkedEntities: List<ImageMetadataEntity>?,
        files: Map<String, File>,
    ): GalleryImageUiItem? {
        // Merging gives the image the union of its linked entities' sizes and files.
        val merged = linkedEntities?.let { mergeItems(entity, it) } ?: entity
        // Size 1 files are thumbnails; of the others only the largest size is used
        val (thumbnails, otherFiles) = metadataHelper.sizesWithFileNames(merged).sortedBy { it.first }.partition { it.first == 1 }
        // Keeps every file of the largest size. For example, sizes [1, 3, 4, 4] give the thumbnail
        // [1] and the largest files [4, 4].
        val largestFiles = otherFiles.lastOrNull()?.let { last -> otherFiles.takeLastWhile { it.first == last.first } } ?: emptyList()
        // The first listed file that exists on disk is used; one missing copy does not hide an
        // item.
        val thumbnailFile = thumbnails.firstOrNull { files[it.second] != null }?.let { files[it.second] }
        val largestFile = largestFiles.firstOrNull { files[it.second] != null }?.let { files[it.second] }
        // Without either file the image cannot be shown, so callers leave it out.
        if (thumbnailFile == null && largestFile == null) {
            timber.log.Timber.e("failed to find imageFi;e in storage, savedImages " + (thumbnails + largestFiles))
            return null
        }
        // Each missing file falls back to the other. hasBiggerImageSize is true when no thumbnail
        // exists or more than one size is downloaded.
        return GalleryImageUiItem(
            camera = merged.camera,
            name = merged.originalFileName,
            orientation = merged.orientation,
            width = merged.width,
            height = merged.height,
            thumbnailFile = thumbnailFile ?: largestFile,
            bestQualityFile = largestFile ?: thumbnailFile,
            hasBiggerImageSize = thumbnailFile == null || metadataHelper.downloadedSizes(merged).size > 1,
            downloadedSizes = metadataHelper.downloadedSizes(merged),
            isQueued = false,
            isInSdCard = merged.isInSdCard,
        )
    }

    /**
     * Everything except sizes and file names comes from the head entity. Sizes and file names are
     * the distinct union of the head and its linked entities, re-encoded through the helper.
     */
    private fun mergeItems(entity: ImageMetadataEntity, linkedEntities: List<ImageMetadataEntity>): ImageMetadataEntity {
        val availableSizes = (metadataHelper.availableSizes(entity) + linkedEntities.map { metadataHelper.availableSizes(it) }.flatten()).distinct()
        val downloadedSizes = (metadataHelper.downloadedSizes(entity) + linkedEntities.map { metadataHelper.downloadedSizes(it) }.flatten()).distinct()
        val fileNames = (metadataHelper.fileNames(entity) + linkedEntities.map { metadataHelper.fileNames(it) }.flatten()).distinct()
        val isVideo = entity.isVideo || linkedEntities.any { it.isVideo }
        return entity.copy(
            supportedImageSizes = metadataHelper.encodeSizes(availableSizes),
            downloadedSizes = metadataHelper.encodeSizes(downloadedSizes),
            storageFileNames = metadataHelper.encodeFileNames(fileNames),
        )
    }

    /**
     * Builds the message for a failed transfer. The detail text is empty unless both the file name
     * and the quality are known.
     */
    internal fun errorFromSyncFailure(error: TransferManager.TransferEvent.Failed): UserError {
        val fileName = error.fileName
        val size = error.quality
        val detail = if (fileName != null && size != null) "$fileName with ${describeQuality(size)}" else ""
        // Cancellations, timeouts and payloads without a file get one message resource; every
        // other exception gets the other.
        val message = if (error.exception !is CancellationException && error.exception !is TimeoutException && error.exception !is PayloadWithoutFileException) {
            resourcesManager.getString(2131886464, detail)
        } else {
            resourcesManager.getString(2131886463, detail)
        }
        return UserError(message, MessageSeverity.Error)
    }


    /**
     * Looks the entity up only by its original file name. If found, the same file serves as
     * thumbnail and best quality; otherwise it returns null.
     */
    private suspend fun buildGalleryItem(sharedImageDirectory : String , entity : ImageMetadataEntity ,linkedImages:List<ImageMetadataEntity> , imageFiles : Map<String, File>):GalleryImageUiItem?{
        val file = imageFiles[entity.originalFileName]?:return null
        return GalleryImageUiItem(
            uiElementId = entity.id.toString(),
            name = entity.originalFileName,
            orientation = entity.orientation,
            width = entity.width,
            height = entity.height,
            thumbnailFile = file,
            bestQualityFile = file,
            camera = entity.camera,
            hasBiggerImageSize = false,
            downloadedSizes = metadataHelper.downloadedSizes(entity),
            isInSdCard = entity.isInSdCard || linkedImages.isNotEmpty(),
            isQueued = false
        )
    }


    /** Rebuilds the gallery item at the given index after an image was deleted. */
    inner class ImageDeletedLambda(
        val folderPath: String,
        val imageInfo: ImageMetadataEntity?
    ) {
        /**
         * Returns early for a null entity or a fileType of 0xFF. Otherwise it rebuilds the item
         * from the head entity and its linked entities, keeping the old UI id.
         */
        suspend operator fun invoke(items: MutableList<GalleryItem2>, formerIndex: Int) {
            val old = items[formerIndex]
            val deleted = imageInfo ?: return
            if (deleted.fileType == 0xFF) return

            // Use the referenced entity when there is one.
            val head = deleted.imageType?.let { imageMetadataLocalSource.getFromId(it) } ?: deleted
            // The SD-card flag of the rebuilt item becomes true when any entity is linked to the
            // head.
            val linked = imageMetadataLocalSource.getAllEntitiesLinkedTo(head.objectId)
            val onDisk = fileManagementHelper.getCameraImageFiles(folderPath).associateBy { it.name }
            // The `!!` throws when the head's original file is not on disk.
            items[formerIndex] = buildGalleryItem(folderPath, head, linked, onDisk)?.copy(uiElementId = old.uiElementId)!!
        }
    }

    /** Marks the camera item at the given index as queued. */
    inner class RequestingMarkLambda() {
        /**
         * Non-camera items are left unchanged.
         */
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            val old = items[index] as? GalleryImageUiItem ?: return
            items[index] = old.copy(uiElementId = old.uiElementId, isQueued = true)
        }
    }

    /** On failure drops the item and its file name entry, otherwise clears its queued flag. */
    inner class TransferFailedLambda(
        val isFailed : Boolean,
        val folderPath : String,
        val fileIndex : Int?
    ) {
        /**
         * In the failure case, fileIndex is used as the pendingSizes key; findDownloadedSize
         * passes the object id there.
         */
        suspend operator fun invoke(items: MutableList<GalleryItem2>, listIndex: Int) {
            if(isFailed){
                items.removeAt(listIndex)
                pendingSizes[folderPath]?.remove(fileIndex)
            }
            else {
                val old = items[listIndex] as? GalleryImageUiItem ?: return
                items[listIndex] = old.copy(uiElementId = old.uiElementId, isQueued = false)
            }
        }

    }


    /** Rebuilds the item once the transfer is complete, otherwise clears its queued flag. */
    inner class UpdateItemLambda(
        val item: ImageMetadataEntity?,
        val folderPath: String
        ,val percentageSet : Boolean
    ) {
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            val old = items[index]
            // Without a complete transfer, only the queued flag is cleared; non-camera items stay
            // as they are.
            if (!percentageSet) {
                if (old is GalleryImageUiItem) items[index] = old.copy(uiElementId = old.uiElementId, isQueued = false)
                return
            }
            Logger.log("percentage = 100 . $item, set ")
            // Uses the entity that imageType refers to when there is one, and does nothing when no
            // entity was given.
            val head = item?.imageType?.let { imageMetadataLocalSource.getFromId(it) } ?: item ?: return
            val linked = imageMetadataLocalSource.getAllEntitiesLinkedTo(head.objectId)
            val onDisk = fileManagementHelper.getCameraImageFiles(folderPath).associateBy { it.name }
            // Keeps the old UI id so the mapping in pendingSizes still points at the item. The
            // `!!` throws when the file is missing.
            items[index] = buildGalleryItem(folderPath, head, linked, onDisk)?.copy(uiElementId = old.uiElementId)!!
        }
    }


    /** Sets the queued state of the camera item at the given index. */
    inner class QueueStateMarkLambda(
        val isSelectable: Boolean,

    ) {
        /**
         * isSelectable is written directly into isQueued.
         */
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            val old = items[index] as? GalleryImageUiItem ?: return
            items[index] = old.copy(uiElementId = old.uiElementId, isQueued = isSelectable)
        }
    }

    /** Removes the hidden image from the list and records its index. */
    inner class HideImageInAppLambda(
        val hiddenListIndex: IntArray,
    ) {
        /**
         * Slot 0 of the array returns the removed index to the caller.
         */
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            items.removeAt(index)
            hiddenListIndex[0] = index
        }
    }


    /** Records that no index was removed. */
    inner class HideImageInAppIndexLambda(val hiddenListIndex: IntArray) {
        /**
         * Marks slot 0 as -1 and returns -1, so findItem reports a miss.
         */
        suspend operator fun invoke(items: List<GalleryItem2>): Int {
            hiddenListIndex[0] = -1
            return -1
        }
    }

    /** Updates the SD card flag of the camera item from the entity and its linked entities. */
    inner class SdCardStatusLambda(
        val imageInfo: ImageMetadataEntity) {
        /**
         * The item is flagged as on the SD card when the head entity or any entity linked to it
         * is.
         */
        suspend operator fun invoke(items: MutableList<GalleryItem2>, index: Int) {
            val old = items[index] as? GalleryImageUiItem ?: return
            val head = imageInfo.imageType?.let{imageMetadataLocalSource.getFromId(it) } ?: imageInfo
            val linked = imageMetadataLocalSource.getAllEntitiesLinkedTo(head.objectId)

            val item2 = old.copy(uiElementId = old.uiElementId, isInSdCard = head.isInSdCard || linked.any { it.isInSdCard })
            items[index] = item2
        }
    }

    /** Whether the entity is a video, by its file type's entry in the encoding table. */
    private val ImageMetadataEntity.isVideo: Boolean
        get() = tableManager.getValues("imageFileType", fileType).any { it == "video" }

    // Names the transfer and sync collectors use for this manager's state and steps.
    internal val collectedItems get() = fileNamesByQuality
    /**
     * Both accessors return the same map object as fileNamesByQuality, so changes through either
     * one are seen by this manager.
     */
    internal val galleryItemsByCamera get() = fileNamesByQuality
    internal val imageMetadataSource get() = imageMetadataLocalSource
    internal val appState get() = appStateManager

    /**
     * Sets the item's queued flag and returns its index, the same as markItemByObjectId.
     */
    internal suspend fun findPercentage(camera: String, objectId: Int, isTransferring: Boolean): Int =
        markItemByObjectId(camera, objectId, isTransferring)

    /**
     * Always marks the item as queued.
     */
    internal suspend fun findPercentageForQuality(camera: String, objectId: Int): Int =
        markItemByObjectId(camera, objectId, true)

    /** An unsupported file type drops the item; any other failure only clears its queued flag. */
    internal suspend fun findDownloadedSize(camera: String, objectId: Int, isUnsupported: Boolean): Int =
        findItem(camera, pendingSizes[camera]?.get(objectId), onFound = TransferFailedLambda(isUnsupported, camera, objectId)::invoke)

    /**
     * Refreshes only downloaded sizes, unlike the four-argument overload.
     */
    internal suspend fun findAndUpdateItem(camera: String, entity: ImageMetadataEntity): Int = refreshItem(camera, entity)

    companion object {
        // The longest time getCameraName waits, in milliseconds.
        private const val CAMERA_NAME_TIMEOUT_MS = 3_000L

        /** Ascending by sort order. */
        val ItemOrderComparator = Comparator<ImageMetadataEntity> { a, b ->
            compareValues(a.sortOrder , b.sortOrder) }
        // Orders entities in the same way as ItemOrderComparator.
        val ItemComparator = Comparator<ImageMetadataEntity> { a, b ->
           compareValues(a.sortOrder , b.sortOrder) }

    }
}
