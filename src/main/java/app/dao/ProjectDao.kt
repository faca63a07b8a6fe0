package app.dao

import entity.NameListProjectEntity

/**
 * The name-list projects (table NameListProjects); the row id is the entity's syncTimestamp.
 * Implemented by ProjectDaoImpl.
 */
interface ProjectDao {
    suspend fun findById(id: Long): NameListProjectEntity?

    suspend fun findByExternalId(externalProjectId: String): NameListProjectEntity?

    /**
     * Inserts the project, or replaces the stored one with the same id (an id of 0 gets a new
     * row).
     */
    suspend fun upsert(entity: NameListProjectEntity) {
        insertProject(entity)
    }

    /** Returns the row id, new when the entity's id is 0. */
    suspend fun insertProject(entity: NameListProjectEntity): Long

    suspend fun getAllProjects(): List<NameListProjectEntity>

    suspend fun deleteByKey(projectSource: String, externalProjectId: String, title: String)
}
