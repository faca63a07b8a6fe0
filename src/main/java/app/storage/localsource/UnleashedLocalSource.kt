/*
 * Loads, saves and deletes Camera rows through CameraDao, each call moved onto Dispatchers.IO so
 * callers can invoke it from any coroutine without blocking their thread.
 */
package app.storage.localsource

import app.dao.CameraDao
import entity.Camera
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UnleashedLocalSource(private val dao: CameraDao){

    suspend fun loadAllUnleasheds(): List<Camera> = withContext(Dispatchers.IO){
        dao.getAllCameras()
    }

    suspend fun save(unleashedObj : Camera) {
        withContext(Dispatchers.IO) {
            dao.insert(unleashedObj)
        }
    }

    suspend fun deleteUnleashed(unleashedObj : Camera) {
        withContext(Dispatchers.IO) {
            dao.delete(unleashedObj)
        }
    }

}
