package app.gallery


import com.jallalio.unleashed.R
import app.camera.model.GalleryItem
import app.camera3.CameraManufacturerContainer
import app.camera3.CameraModelContainer
import app.camera3.CameraSerialNumberContainer
import app.camera3.TransferPayloadContainer
import app.csv2.ImageMetadataHelper
import app.devices.ResourceProvider
import app.layout.GalleryModeFileManagementHelper
import app.layout.GalleryModeTransferCompletionHelper
import app.logging.Logger
import app.storage.localsource.ImageMetadataLocalSource
import app.transfer.TransferPayloadFactory
import app.unleashed.Unleashed
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.yield
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 *  Class that tracks the state of the Thumbnail Mode on and off toggle. Handles transfer payload
 *  insertion into the Thumbnail list.
 *  @property imageMetadataLocalSource Reads and updates the image metadata stored in the DB.
 *  @property sharedPreferencesManager Handles persistence of the Thumbnail Mode flag.
 *  @property resourcesManager For string resource access.
 *  @property imageMetadataHelper For reading in the the image metadata container.
 *  @property galleryModeFileManagementHelper For listing the thumbnail files of a camera.
 *  @property galleryModeTransferCompletionHelper For inserting the transfer payload into the DB.
 */
class ThumbnailManager(
    private val imageMetadataLocalSource: ImageMetadataLocalSource,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val resourcesManager: ResourceProvider,
    private val imageMetadataHelper: ImageMetadataHelper,
    private val galleryModeFileManagementHelper: GalleryModeFileManagementHelper,
    private val galleryModeTransferCompletionHelper: GalleryModeTransferCompletionHelper,
) {

    private val mutex = Mutex()
    private val cameraNameCache = mutableMapOf<Unleashed, String>()

    private suspend fun correctDbFlags(cameraId: String, archiveMode: Boolean) {
        // In archive mode, the stored flags are left as they are.
        if (archiveMode) return

        // Clear the thumbnail-mode flag on this camera's DB rows
        imageMetadataLocalSource.getAllImageMetadataOfCamera(cameraId)
            .filter { it.isVisibleInThumbnailMode }
            .forEach {
                // Kotlin's copy() carries only primary-constructor properties, so position is
                // set again to keep the updated row's original index.
                it.copy(isVisibleInThumbnailMode = false).apply {
                    position = it.position
                }.also { imageMetadataLocalSource.updateMetadata(it) }
            }
    }

    suspend fun getCamera(unleashed: Unleashed): String? = withContext(Dispatchers.Default) {
        // A cache hit returns without reading any containers.
        cameraNameCache[unleashed]?.let { return@withContext it }

        // Returns null if the three values are not all available within 10 seconds.
        withTimeoutOrNull(10.seconds) {
            pollCameraInfo(unleashed)
        }
    }

    private suspend fun pollCameraInfo(unleashed: Unleashed): String {
        while (true) {
            val manufacturer = (unleashed
                .getContainer(CameraManufacturerContainer.manufacturerType)
                    as? CameraManufacturerContainer)
                ?.codedManufacturer
            val model = (unleashed
                .getContainer(CameraModelContainer.modelType)
                    as? CameraModelContainer)
                ?.codedModel
            val serial = (unleashed
                .getContainer(CameraSerialNumberContainer.serialNumberType)
                    as? CameraSerialNumberContainer)
                ?.serialNumber

            // A value of 255 is rejected the same way as null, and polling continues until all
            // three values are usable.
            if (manufacturer != null && manufacturer != 255 &&
                (model != null && model != 255) && serial != null
            ) {
                // For example, manufacturer 3, model 7 and serial "X1" give "3-7-X1".
                val cameraName = "$manufacturer-$model-$serial"

                // Only successful lookups are cached. After a timeout, the next call polls again.
                cameraNameCache[unleashed] = cameraName
                return cameraName
            }
            // Suspension point so the caller's timeout can cancel the polling
            yield()
        }
    }

    // Read from DB, read in image metadata and compose final thumbnail list
    suspend fun getThumbnailsFromDb(
        cameraId: String,
        archiveMode: Boolean
    ): List<GalleryItem> {
        correctDbFlags(cameraId, archiveMode)

        val thumbnails = mutableListOf<GalleryItem>()

        // Grab all the DB metadata for this camera and filter for what we want shown in the UI.
        val visibleMetadata = imageMetadataLocalSource
            .getAllImageMetadataOfCamera(cameraId)
            .filter { it.isVisibleInThumbnailMode && it.linkedToPhoto == null }
        // Files are listed once and matched by name for every metadata row.
        val filesForCamera = galleryModeFileManagementHelper.getCameraImageFiles(cameraId)

        visibleMetadata
            .forEach { metadata ->
                // Parse the image metadata container from the flattened string array
                val imageContainer = imageMetadataHelper.parseStringList(metadata)
                    .firstOrNull()
                    ?.let {
                        // Metadata whose first parsed string matches no file name gets no
                        // thumbnail.
                        filesForCamera.firstOrNull { file -> file.name == it }
                    }

                // If a matching file was found, build the payload and add it to the list
                if (imageContainer != null) {
                    TransferPayloadFactory.create(
                        index = metadata.position,
                        width = metadata.width,
                        height = metadata.height,
                        byteSize = metadata.size,
                        secondsSinceEpoch = metadata.timeStampDays,
                        millisecondsSecond = metadata.timeStampMs,
                        imageType = metadata.imageType,
                        fileType = metadata.fileType,
                        orientation = metadata.orientation,
                        emptyList(),
                        file = imageContainer,
                    ).also {
                        thumbnails.add(
                            GalleryItem.PhotoItem(it)
                        )
                    }
                }
            }
        return thumbnails
    }

    /**
     * Handles [TransferPayloadContainer] instances and returns a list to cause the
     * UI to add a thumbnail upon receiving the first thumbnail payload. Also removes
     * cancelled items and updates existing ones here.
     */
    suspend fun onThumbnailCharacteristicChanged(
        cameraId: String,
        galleryItems: List<GalleryItem>,
        payload: TransferPayloadContainer,
    ): Pair<List<GalleryItem>, Boolean> {
        // Only one payload is handled at a time, so list edits and DB completion from overlapping
        // calls don't interleave.
        mutex.withLock {
            val mutableGalleryItems = galleryItems.toMutableList()
            var isFirstInsertionForThumbnail = false

            // A payload without a file leaves the list unchanged and returns false.
            if (payload.file != null) {
                val photoItem = mutableGalleryItems.indexOfFirst {
                    (it as? GalleryItem.PhotoItem)?.payload?.getInfoId() == payload.getInfoId()
                }.takeIf { it > -1 }
                if (payload.isCancelled()) {
                    // A cancelled payload with no matching item changes nothing.
                    if (photoItem != null) mutableGalleryItems.removeAt(photoItem)
                } else {
                    if (photoItem == null) {
                        // Inserts just before the last entry, so the last item always stays at the
                        // end. This throws when galleryItems is empty, so the caller must pass at
                        // least one item.
                        mutableGalleryItems.add(
                            mutableGalleryItems.size - 1,
                            GalleryItem.PhotoItem(payload = payload)
                        )
                        isFirstInsertionForThumbnail = true
                    } else {
                        // Only Image items can match the index search, so the cast holds. The
                        // payload is changed on the existing object, and toMutableList copies only
                        // the list, so the caller's item changes too.
                        mutableGalleryItems[photoItem] = mutableGalleryItems[photoItem].let {
                            it as GalleryItem.PhotoItem
                            it.apply { this.payload = payload }
                        }
                    }
                }

                // When no item matched, size - 2 points at the entry inserted just above. For
                // example, [A, Last] becomes [A, New, Last], size is 3, and index 1 is New.
                if (payload.isCompleted()) {
                    // Insert into DB and overwrite flags.
                    galleryModeTransferCompletionHelper
                        .completeTransfer(cameraId, payload)
                        ?.let {
                            val filesForCamera = galleryModeFileManagementHelper.getCameraImageFiles(cameraId)
                            // Parse the image metadata container from the flattened string array
                            val imageContainer = imageMetadataHelper
                                .parseStringList(it)
                                .firstOrNull()
                                ?.let { string ->
                                    filesForCamera.firstOrNull { file ->
                                        file.name == string
                                    }
                                }

                            // Update with completed item
                            mutableGalleryItems[photoItem ?: (mutableGalleryItems.size - 2)] =
                                GalleryItem.PhotoItem(payload.copy(file = imageContainer))
                        }
                }
            }
            // The flag is true only when a new item was inserted in this call.
            return mutableGalleryItems to isFirstInsertionForThumbnail
        }
    }

    /**
     * Returns 0 when nothing is stored for this device address.
     */
    fun getThumbnailMode(deviceAddress: String): Int = sharedPreferencesManager.getIntFromFile(
        resourcesManager.getString(R.string.shared_preference_thumbnailmode),
        deviceAddress,
        0
    )

    /**
     * Unlike correctDbFlags, this clears the flags whatever the archive mode.
     */
    suspend fun removeAllPhotosFromThumbnailMode(cameraId: String) {
        imageMetadataLocalSource
            .getAllImageMetadataOfCamera(cameraId)
            .filter { it.isVisibleInThumbnailMode }
            .forEach {
                it.copy(isVisibleInThumbnailMode = false).apply {
                    position = it.position
                }.also { a ->
                    imageMetadataLocalSource.updateMetadata(a)
                }
            }
    }

    /**
     * Only persists the given mode for this device address.
     */
    fun saveThumbnailModeAndTurnOff(deviceAddress: String, thumbnailMode: Int) {
        Logger.log("saveThumbnailModeAndTurnOff thumbnailMode %s", thumbnailMode)
        sharedPreferencesManager.putIntInFile(
            resourcesManager.getString(R.string.shared_preference_thumbnailmode),
            deviceAddress,
            thumbnailMode
        )
    }
}
