package app.dao

import entity.NameListTagEntity

/**
 * The tags of the name-list projects (table NameList); the row id is the entity's localVersion.
 * Grouping arguments match NULL when null. Implemented by NameListDaoImpl.
 */
interface NameListDao {
    /** Returns the number of rows changed. */
    suspend fun updateById(
        id: Long,
        firstName: String?,
        lastName: String?,
        groupingOne: String?,
        groupingTwo: String?,
        code: String?,
        rawData: String?,
        uri: String?,
        tagPasswordId: String?,
        tagSubjectId: String?,
        apiSyncFlags: String?,
    ): Int

    suspend fun deleteById(id: Long)

    /** Deletes every row with these values; returns the number deleted. */
    suspend fun deleteMatching(
        projectId: Long,
        firstName: String?,
        lastName: String?,
        groupingOne: String?,
        groupingTwo: String?,
        code: String?,
    ): Int

    suspend fun deleteByProjectGroupOne(projectId: Long, groupingOne: String?)

    suspend fun deleteByProjectGroupTwo(projectId: Long, groupingOne: String?, groupingTwo: String?)

    suspend fun updateSyncFlagById(id: Long, flag: String?)

    suspend fun updateSyncFlagByGroup(projectId: Long, groupingOne: String?, flag: String?)

    suspend fun updateSyncFlagByGroupTwo(projectId: Long, groupingOne: String?, groupingTwo: String?, flag: String?)

    suspend fun deleteByProject(projectId: Long)

    suspend fun getById(id: Long): NameListTagEntity?

    /** Rows of the project that carry a sync flag. */
    suspend fun getSyncedByProject(projectId: Long): List<NameListTagEntity>

    suspend fun getByCode(code: String): List<NameListTagEntity>

    suspend fun getByProject(projectId: Long): List<NameListTagEntity>

    suspend fun getGroupingOneByProject(projectId: Long): List<String>

    suspend fun getGroupingTwoByGroup(projectId: Long, groupOne: String?): List<String>

    /** Rows of the project with neither grouping. */
    suspend fun getUngrouped(projectId: Long): List<NameListTagEntity>

    /** Rows of the first grouping that have no second grouping. */
    suspend fun getByProjectGroupOne(projectId: Long, groupOne: String?): List<NameListTagEntity>

    suspend fun getByProjectAndGroups(projectId: Long, groupOne: String?, groupTwo: String?): List<NameListTagEntity>

    suspend fun findByCode(code: String): List<NameListTagEntity>

    /** Substring match on first or last name. */
    suspend fun searchByName(name: String): List<NameListTagEntity>

    suspend fun searchByProjectAndName(name: String, projectId: Long): List<NameListTagEntity>

    suspend fun searchByProjectGroupAndName(name: String, projectId: Long, groupOne: String?): List<NameListTagEntity>

    suspend fun searchByGroupsAndName(
        name: String,
        projectId: Long,
        groupOne: String?,
        groupTwo: String?,
    ): List<NameListTagEntity>

    /** Returns the row id, new when localVersion is 0. */
    suspend fun insert(name: NameListTagEntity): Long

    /** Updates the row with the entity's localVersion, or inserts it when there is none. */
    suspend fun save(name: NameListTagEntity) {
        if (update(name) == 0) insert(name)
    }

    /** Returns the number of rows changed. */
    suspend fun update(name: NameListTagEntity): Int
}
