/*
 * Wraps each ImageMetadataDao call in withContext(Dispatchers.IO), so callers may invoke these
 * suspend functions from any coroutine while the query itself runs on the IO pool. The only state
 * is the DAO, no call order is required, and every result is handed back from the DAO unchanged.
 */
package app.storage.localsource

import app.dao.ImageMetadataDao
import entity.ImageMetadataEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageMetadataLocalSource(private val dao: ImageMetadataDao) {
    /**
     * Deletion is keyed by the camera string alone; nothing is returned, so callers cannot tell
     * how many rows were removed.
     */
    suspend fun deleteAllMetadataOf(camera: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteByCamera(camera)
    }

    /**
     * The list comes straight from the DAO's distinct-camera query, with no sorting or filtering
     * here.
     */
    suspend fun getAllCameras(): List<String> = withContext(Dispatchers.IO) {
        dao.getDistinctCameras()
    }

    suspend fun getAllEntitiesLinkedTo(linkedTo: Int): List<ImageMetadataEntity> =
        withContext(Dispatchers.IO) {
            dao.findByLinkedToPhoto(linkedTo)
        }

    suspend fun getAllImageMetadataOfCamera(camera: String): List<ImageMetadataEntity> =
        withContext(Dispatchers.IO) {
            dao.findByCamera(camera)
        }

    /**
     * Null when no row has this id.
     */
    suspend fun getFromId(id: Int): ImageMetadataEntity? = withContext(Dispatchers.IO) {
        dao.findById(id)
    }

    /**
     * The String is the camera and the Int the object id, as in the DAO query; null when the
     * camera has no such object.
     */
    suspend fun getFromObjectIdAndCamera(objectId: String, camera: Int): ImageMetadataEntity? =
        withContext(Dispatchers.IO) {
            dao.findByCameraAndObjectId(objectId, camera)
        }

    /**
     * Both arguments go unchanged to the DAO's day-based lookup.
     */
    suspend fun getMatchingEntities(
        objectId: String,
        dayTimestamp: Int
    ): List<ImageMetadataEntity> = withContext(Dispatchers.IO) {
        dao.findByCameraAndTimeStampDays(objectId, dayTimestamp)
    }

    suspend fun insertImageMetadata(entity: ImageMetadataEntity): Unit = withContext(Dispatchers.IO) {
        dao.insert(entity)
    }

    /**
     * Returns the Int that the DAO's update gives back, unchanged.
     */
    suspend fun updateMetadata(entity: ImageMetadataEntity): Int = withContext(Dispatchers.IO) {
        dao.update(entity)
    }
}
