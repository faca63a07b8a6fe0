package app.storage.localsource

import app.dao.IntervalDao
import entity.IntervalEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Interval rows are read and written through IntervalDao, keyed by the unleashed address. Each
 * call runs on Dispatchers.IO.
 */
class IntervalLocalSource(private val dao: IntervalDao) {
    suspend fun deleteIntervalForUnleashed(unleashedAddress: String): Unit = withContext(Dispatchers.IO) {
        dao.deleteByAddress(unleashedAddress)
    }

    suspend fun getIntervalForUnleashed(unleashedAddress: String): IntervalEntity? = withContext(Dispatchers.IO) {
        dao.findByAddress(unleashedAddress)
    }

    suspend fun insertInterval(intervalEntity: IntervalEntity): Unit = withContext(Dispatchers.IO) {
        dao.insert(intervalEntity)
    }
}
