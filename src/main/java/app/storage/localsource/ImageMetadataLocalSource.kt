package app.storage.localsource

import app.dao.ImageMetadataDao
import entity.ImageMetadataEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each call runs its DAO query on Dispatchers.IO and resumes on the caller's dispatcher, so these
 * functions can be called from the main thread.
 */
class ImageMetadataLocalSource(private val dao: ImageMetadataDao) {
    suspend fun deleteAllMetadataOf(camera: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteAllMetadataOf(camera)
    }

    suspend fun getAllCameras(): List<String> = withContext(Dispatchers.IO) {
        dao.getAllCameras()
    }

    suspend fun getAllEntitiesLinkedTo(linkedTo: Int): List<ImageMetadataEntity> =
        withContext(Dispatchers.IO) {
            dao.getAllEntitiesLinkedTo(linkedTo)
        }

    suspend fun getAllImageMetadataOfCamera(camera: String): List<ImageMetadataEntity> =
        withContext(Dispatchers.IO) {
            dao.getAllImageMetadataOfCamera(camera)
        }

    /**
     * The return type is non-null, so callers have no null case to handle.
     */
    suspend fun getFromId(id: Int): ImageMetadataEntity = withContext(Dispatchers.IO) {
        dao.getFromId(id)
    }

    /**
     * Takes the same arguments as getMatchingEntities but returns a single entity, not the list.
     */
    suspend fun getFromObjectIdAndCamera(objectId: String, camera: Int): ImageMetadataEntity =
        withContext(Dispatchers.IO) {
            dao.getFromObjectIdAndCamera(objectId, camera)
        }

    suspend fun getMatchingEntities(
        objectId: String,
        camera: Int
    ): List<ImageMetadataEntity> = withContext(Dispatchers.IO) {
        dao.getMatchingEntities(objectId, camera)
    }

    suspend fun insertImageMetadata(entity: ImageMetadataEntity): Unit = withContext(Dispatchers.IO) {
        dao.insertImageMetadata(entity)
    }

    suspend fun updateMetadata(entity: ImageMetadataEntity): Int = withContext(Dispatchers.IO) {
        dao.updateMetadata(entity)
    }
}
