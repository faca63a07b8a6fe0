package app.storage.localsource

import app.dao.ThumbnailDao
import entity.IntervalEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Interval rows are read and written through ThumbnailDao, keyed by the unleashed address. Each
 * call runs on Dispatchers.IO.
 */
class IntervalLocalSource(private val dao: ThumbnailDao) {
    suspend fun deleteIntervalForUnleashed(unleashedAddress: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteIntervalForUnleashed(unleashedAddress)
    }

    suspend fun getIntervalForUnleashed(unleashedAddress: String): IntervalEntity = withContext(Dispatchers.IO) {
        dao.getIntervalForUnleashed(unleashedAddress)
    }

    suspend fun insertInterval(intervalEntity: IntervalEntity): Unit = withContext(Dispatchers.IO) {
        dao.insertInterval(intervalEntity)
    }
}
