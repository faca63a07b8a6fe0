package app.dao

import entity.ImageMetadataEntity

/**
 * Metadata of the images seen on each camera (table ImageMetadata); the row id is the entity's
 * position. Implemented by ImageMetadataDaoImpl.
 */
interface ImageMetadataDao {
    suspend fun insert(metaData: ImageMetadataEntity)

    suspend fun deleteByCamera(cameraId: String)

    /** Returns the number of rows changed. */
    suspend fun update(metaData: ImageMetadataEntity): Int

    suspend fun findByCameraAndObjectId(cameraId: String, objectId: Int): ImageMetadataEntity?

    /** Blocking; call it off the main thread. */
    fun findById(id: Int): ImageMetadataEntity?

    suspend fun getDistinctCameras(): List<String>

    suspend fun findByCameraAndTimeStampDays(cameraId: String, timeStampDays: Int): List<ImageMetadataEntity>

    /** Blocking; call it off the main thread. */
    fun findByLinkedToPhoto(photoId: Int): List<ImageMetadataEntity>

    suspend fun findByCamera(cameraId: String): List<ImageMetadataEntity>
}
