package app.dao

import entity.NameListMapper

/**
 * The column mapping of each name-list project (table TagMapper), one row per project id.
 * Implemented by TagMapperDaoImpl.
 */
interface TagMapperDao {
    suspend fun findByProjectId(projectId: Long): NameListMapper?

    suspend fun countByProjectId(projectId: Long): Int

    /** Replaces the row of the same project. */
    suspend fun insert(row: NameListMapper)

    suspend fun deleteByProjectId(projectId: Long)
}
