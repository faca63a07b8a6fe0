package app.storage.localsource

import app.dao.NameListDao
import entity.NameListTagEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each DAO call runs on Dispatchers.IO, so callers may use these from any coroutine context,
 * including the main thread.
 */
class NameListLocalSource(private val dao: NameListDao) {

    /**
     * No DELETED filter is applied, so rows with any sync flag come back.
     */
    suspend fun getAllEntitiesOfProjectWithSyncFlag(projectId: Long): List<NameListTagEntity> {
        return withContext(Dispatchers.IO){
            dao.getAllEntitiesOfProjectWithSyncFlag(projectId)
        }
    }

    /**
     * Hard delete: rows are removed at once, unlike flagDeletedSecondGrouping, which keeps them
     * with the DELETED flag.
     */
    suspend fun deleteSecondGrouping(projectId: Long, firstGrouping: String, secondGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.deleteSecondGrouping(projectId, firstGrouping, secondGrouping)
        }
    }

    suspend fun deleteFirstGrouping(projectId: Long, firstGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.deleteFirstGrouping(projectId, firstGrouping)
        }
    }

    suspend fun deleteNameListsOfProject(projectId: Long) {
        return withContext(Dispatchers.IO) {
            dao.deleteNameListsOfProject(projectId)
        }
    }
    suspend fun insertNameList(nameList: NameListTagEntity): Long {
        return withContext(Dispatchers.IO) {
            dao.insertNameList(nameList)
        }
    }

    suspend fun updateItemWithId(
        id: Long,
        firstName: String,
        lastName: String,
        firstGrouping: String,
        secondGrouping: String,
        code: String,
        barcodeUri: String,
        rawData: String,
        tagPasswordId: String,
        tagSubjectId: String,
        syncFlag: String
    ) = withContext(Dispatchers.IO){
        // Every argument after id is a String, so swapping two of them still compiles. Keep this
        // order matching the DAO's parameter order.
        dao.updateItemWithId(id, firstName, lastName, firstGrouping, secondGrouping, code, barcodeUri, rawData, tagPasswordId, tagSubjectId, syncFlag)
    }

    suspend fun updateNameList(nameList: NameListTagEntity): Int {
        return withContext(Dispatchers.IO) { dao.updateNameList(nameList) }
    }

    suspend fun deleteNameList(nameList: NameListTagEntity) {
        return withContext(Dispatchers.IO) {
            dao.deleteNameList(nameList)
        }

    }

    suspend fun deleteProject(projectId: Long) {
        return withContext(Dispatchers.IO) {
            dao.deleteProject(projectId)
        }
    }

    /**
     * Soft delete: the project's rows stay stored and only get the DELETED sync flag, which the
     * filtered reads below then hide. The flag is set by projectId.
     */
    suspend fun flagDeleteEntity(projectId: Long) {
        return withContext(Dispatchers.IO) {
            dao.setSyncFlag(projectId, NameListTagEntity.LocalChangeType.DELETED.label)
        }
    }

    suspend fun flagDeletedSecondGrouping(projectId: Long, firstGrouping: String, secondGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.setSyncFlagOfSecondGrouping(projectId, firstGrouping, secondGrouping, NameListTagEntity.LocalChangeType.DELETED.label)
        }
    }

    suspend fun flagDeletedFirstGrouping(projectId: Long, firstGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.setSyncFlagOfFirstGrouping(projectId, firstGrouping, NameListTagEntity.LocalChangeType.DELETED.label)
        }
    }



    suspend fun searchFor(query: String): List<NameListTagEntity> = withContext(Dispatchers.IO) {
        // Rows flagged DELETED are dropped in memory after the query, so the result can be shorter
        // than what the DAO matched.
        dao.searchFor(query).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }
    /**
     * No DELETED filter is applied, so a flagged row is still returned.
     */
    suspend fun getFromId(projectId: Long): NameListTagEntity = withContext(Dispatchers.IO){
        dao.getFromId(projectId)
    }

    /**
     * Unlike getAllWithCode, no DELETED filter is applied here, so flagged rows are returned as
     * well.
     */
    suspend fun getFromCode(code: String): List<NameListTagEntity> = withContext(Dispatchers.IO){
        dao.getFromCode(code)
    }

    suspend fun getAllWithCode(code: String): List<NameListTagEntity?> {
        return withContext(Dispatchers.IO) {
            return@withContext dao.getAllWithCode(code).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
        }
    }

    suspend fun searchInProject(
        code: String,
        projectId: Long
    ) = withContext(Dispatchers.IO) {
        dao.searchInProject(code, projectId).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun searchInFirstGrouping(
        code: String,
        projectId: Long,
        grouping: String
    ) = withContext(Dispatchers.IO) {
        dao.searchInFirstGrouping(code, projectId, grouping).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun searchInSecondGrouping(
        code: String,
        projectId: Long,
        firstGrouping: String,
        secondGrouping: String
    ) = withContext(Dispatchers.IO) {
        dao.searchInSecondGrouping(code, projectId, firstGrouping, secondGrouping).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }


    /**
     * No DELETED filter is applied to the grouping lists.
     */
    suspend fun getFirstGroupings(projectId: Long) = withContext(Dispatchers.IO) {
        dao.getFirstGroupings(projectId)
    }

    suspend fun getSecondGroupings(
        projectId: Long,
        firstGrouping: String
    ) = withContext(Dispatchers.IO) {
        dao.getSecondGroupings(projectId, firstGrouping)
    }

    suspend fun getEntitiesOfProject(
        projectId: Long
    ) = withContext(Dispatchers.IO) {
        dao.getEntitiesOfProject(projectId).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun getEntitiesUnderFirstGrouping(
        projectId: Long,
        firstGrouping: String
    ) = withContext(Dispatchers.IO) {
        // A null list from the DAO stays null. The filter only runs on a non-null result.
        dao.getEntitiesUnderFirstGrouping(projectId, firstGrouping)?.filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun getEntitiesWithoutGrouping(
        projectId: Long
    ) = withContext(Dispatchers.IO) {
        dao.getEntitiesWithoutGrouping(projectId)?.filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun getEntitiesUnderSecondGrouping(
        projectId: Long,
        firstGrouping: String,
        secondGrouping: String
    ) = withContext(Dispatchers.IO) {
        dao.getEntitiesUnderSecondGrouping(projectId, firstGrouping, secondGrouping)?.filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

}
