/*
 * Wraps TagMapperDao calls for NameListMapper rows in suspend functions, each moved onto
 * Dispatchers.IO so database work stays off the caller's thread; lookup, count and delete are all
 * keyed by project id.
 */
package app.storage.localsource

import app.dao.TagMapperDao
import entity.NameListMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local source for NameListMapper and CSVTitle rows.
 */
class NameListMapperLocalSource(
    private val dao: TagMapperDao,
) {
    suspend fun insertCSVTitleMapper(csvTitleMapper: NameListMapper) {
        withContext(Dispatchers.IO) {
            dao.insert(csvTitleMapper)
        }
    }

    suspend fun getFromId(id: Long): NameListMapper? = withContext(Dispatchers.IO) {
        dao.findByProjectId(id)
    }

    /**
     * Returns the raw count from countByProjectId rather than a Boolean, so 0 means no mapper row
     * exists for that id.
     */
    suspend fun isProjectIdExist(id: Long): Int = withContext(Dispatchers.IO) {
        dao.countByProjectId(id)
    }

    suspend fun deleteTheMapperOf(id: Long) {
        withContext(Dispatchers.IO) {
            dao.deleteByProjectId(id)
        }
    }
}
