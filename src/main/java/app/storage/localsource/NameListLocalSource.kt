/*
 * Wraps NameListDao so that each call runs on Dispatchers.IO through withContext, and callers
 * suspend instead of blocking. There are two ways to delete rows. Hard deletes remove rows through
 * the dao. Flag deletes keep the rows and only set their sync flag to the DELETED label. Most
 * reads then drop DELETED rows in memory after the dao returns them.
 * getAllEntitiesOfProjectWithSyncFlag, getFromId, getFromCode and the two grouping lists return
 * dao results unfiltered. Rows are grouped on two levels, and a second grouping is always
 * addressed together with its first grouping.
 */
package app.storage.localsource

import app.dao.NameListDao
import entity.NameListTagEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NameListLocalSource(private val dao: NameListDao) {

    /**
     * No in-memory filter runs here, so DELETED-flagged rows come back whenever
     * dao.getSyncedByProject returns them.
     */
    suspend fun getAllEntitiesOfProjectWithSyncFlag(projectId: Long): List<NameListTagEntity> {
        return withContext(Dispatchers.IO){
            dao.getSyncedByProject(projectId)
        }
    }

    /**
     * This is a hard delete. The first grouping is passed too, so only the second grouping under
     * that parent is matched.
     */
    suspend fun deleteSecondGrouping(projectId: Long, firstGrouping: String, secondGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.deleteByProjectGroupTwo(projectId, firstGrouping, secondGrouping)
        }
    }

    suspend fun deleteFirstGrouping(projectId: Long, firstGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.deleteByProjectGroupOne(projectId, firstGrouping)
        }
    }

    /**
     * This calls the same dao.deleteByProject as deleteProject, so both methods have the same
     * effect.
     */
    suspend fun deleteNameListsOfProject(projectId: Long) {
        return withContext(Dispatchers.IO) {
            dao.deleteByProject(projectId)
        }
    }
    suspend fun deleteNameListById(id: Long) {
        return withContext(Dispatchers.IO) {
            dao.deleteById(id)
        }
    }

    /**
     * Returns whatever Long dao.insert produces, unchanged.
     */
    suspend fun insertNameList(nameList: NameListTagEntity): Long {
        return withContext(Dispatchers.IO) {
            dao.insert(nameList)
        }
    }

    /**
     * Every field, null included, goes straight to dao.updateById, which decides how nulls are
     * stored. The return type is inferred from that call.
     */
    suspend fun updateItemWithId(
        id: Long,
        firstName: String?,
        lastName: String?,
        firstGrouping: String?,
        secondGrouping: String?,
        code: String?,
        barcodeUri: String?,
        rawData: String?,
        tagPasswordId: String?,
        tagSubjectId: String?,
        syncFlag: String?
    ) = withContext(Dispatchers.IO){
        dao.updateById(id, firstName, lastName, firstGrouping, secondGrouping, code, barcodeUri, rawData, tagPasswordId, tagSubjectId, syncFlag)
    }

    /**
     * Returns the Int that dao.update yields, unchanged.
     */
    suspend fun updateNameList(nameList: NameListTagEntity): Int {
        return withContext(Dispatchers.IO) { dao.update(nameList) }
    }

    suspend fun deleteNameList(nameList: NameListTagEntity) {
        return withContext(Dispatchers.IO) {
            // The entity's id is not passed, so rows are matched on the project, names, groupings
            // and code alone.
            dao.deleteMatching(nameList.projectId, nameList.firstName, nameList.lastName, nameList.firstGrouping, nameList.secondGrouping, nameList.code)
        }

    }

    suspend fun deleteProject(projectId: Long) {
        return withContext(Dispatchers.IO) {
            dao.deleteByProject(projectId)
        }
    }

    /**
     * Soft delete: the row stays stored and only gets the DELETED sync flag, which the filtered
     * reads below then hide. The flag is set on the row with this id (localVersion).
     */
    suspend fun flagDeleteEntity(id: Long) {
        return withContext(Dispatchers.IO) {
            dao.updateSyncFlagById(id, NameListTagEntity.LocalChangeType.DELETED.label)
        }
    }

    /**
     * This is the soft counterpart of deleteSecondGrouping. Matching rows stay stored with the
     * DELETED label, and the filtered reads stop showing them.
     */
    suspend fun flagDeletedSecondGrouping(projectId: Long, firstGrouping: String, secondGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.updateSyncFlagByGroupTwo(projectId, firstGrouping, secondGrouping, NameListTagEntity.LocalChangeType.DELETED.label)
        }
    }

    suspend fun flagDeletedFirstGrouping(projectId: Long, firstGrouping: String) {
        return withContext(Dispatchers.IO) {
            dao.updateSyncFlagByGroup(projectId, firstGrouping, NameListTagEntity.LocalChangeType.DELETED.label)
        }
    }



    suspend fun searchFor(query: String): List<NameListTagEntity> = withContext(Dispatchers.IO) {
        // The filter runs after the query. For example, if the dao returns three matches and one
        // is flagged DELETED, two are returned.
        dao.searchByName(query).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }
    suspend fun getFromId(projectId: Long): NameListTagEntity? = withContext(Dispatchers.IO){
        // The value is handed to dao.getById as a row id. The result is not filtered, so a
        // DELETED-flagged row is still returned.
        dao.getById(projectId)
    }

    suspend fun getFromCode(code: String): List<NameListTagEntity> = withContext(Dispatchers.IO){
        // This read is unfiltered and uses getByCode. getAllWithCode below filters out DELETED
        // rows and uses findByCode.
        dao.getByCode(code)
    }

    suspend fun getAllWithCode(code: String): List<NameListTagEntity?> {
        return withContext(Dispatchers.IO) {
            return@withContext dao.findByCode(code).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
        }
    }

    suspend fun searchInProject(
        code: String,
        projectId: Long
    ) = withContext(Dispatchers.IO) {
        // The code argument is used as the search term, and only rows of this project are
        // searched.
        dao.searchByProjectAndName(code, projectId).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun searchInFirstGrouping(
        code: String,
        projectId: Long,
        grouping: String
    ) = withContext(Dispatchers.IO) {
        dao.searchByProjectGroupAndName(code, projectId, grouping).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun searchInSecondGrouping(
        code: String,
        projectId: Long,
        firstGrouping: String,
        secondGrouping: String
    ) = withContext(Dispatchers.IO) {
        dao.searchByGroupsAndName(code, projectId, firstGrouping, secondGrouping).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }


    suspend fun getFirstGroupings(projectId: Long) = withContext(Dispatchers.IO) {
        // The grouping names come straight from the dao, so a grouping whose rows are all flagged
        // DELETED may still be listed.
        dao.getGroupingOneByProject(projectId)
    }

    suspend fun getSecondGroupings(
        projectId: Long,
        firstGrouping: String
    ) = withContext(Dispatchers.IO) {
        dao.getGroupingTwoByGroup(projectId, firstGrouping)
    }

    suspend fun getEntitiesOfProject(
        projectId: Long
    ) = withContext(Dispatchers.IO) {
        dao.getByProject(projectId).filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun getEntitiesUnderFirstGrouping(
        projectId: Long,
        firstGrouping: String
    ) = withContext(Dispatchers.IO) {
        // The safe call lets a null dao result pass through as null instead of an empty list, so
        // callers must handle both cases.
        dao.getByProjectGroupOne(projectId, firstGrouping)?.filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun getEntitiesWithoutGrouping(
        projectId: Long
    ) = withContext(Dispatchers.IO) {
        // As above, a null from dao.getUngrouped stays null. Otherwise DELETED rows are removed.
        dao.getUngrouped(projectId)?.filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

    suspend fun getEntitiesUnderSecondGrouping(
        projectId: Long,
        firstGrouping: String,
        secondGrouping: String
    ) = withContext(Dispatchers.IO) {
        dao.getByProjectAndGroups(projectId, firstGrouping, secondGrouping)?.filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
    }

}
