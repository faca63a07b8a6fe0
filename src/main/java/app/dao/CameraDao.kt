package app.dao

import entity.Camera

/**
 * The saved units (table Unleasheds), keyed by address. Implemented by CameraDaoImpl.
 */
interface CameraDao {
    suspend fun delete(camera: Camera)

    /** Replaces the row with the same address. */
    suspend fun insert(camera: Camera)

    suspend fun getAllCameras(): List<Camera>
}
