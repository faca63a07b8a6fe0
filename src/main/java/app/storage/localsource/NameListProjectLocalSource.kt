/*
 * Suspend wrappers over ProjectDao for NameListProjectEntity rows, each running its DAO call on
 * Dispatchers.IO. A project can be read back by its local id or by its external id, and insertion
 * hands back the Long produced by insertProject.
 */
package app.storage.localsource

import app.dao.ProjectDao
import entity.NameListProjectEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Local source for NameListProjectEntity rows.
 */
class NameListProjectLocalSource(
    private val dao: ProjectDao,
) {
    suspend fun getProjectList(): List<NameListProjectEntity> = withContext(Dispatchers.IO) {
        dao.getAllProjects()
    }

    suspend fun insertNameListProject(nameListProject: NameListProjectEntity): Long = withContext(Dispatchers.IO) {
        dao.insertProject(nameListProject)
    }

    suspend fun getFromId(id: Long): NameListProjectEntity? = withContext(Dispatchers.IO) {
        dao.findById(id)
    }

    /**
     * Deletion is keyed on the projectSource, externalProjectId and title read from the passed
     * entity, not on the entity object itself.
     */
    suspend fun deleteProject(nameListProject: NameListProjectEntity) {
        withContext(Dispatchers.IO) {
            dao.deleteByKey(nameListProject.projectSource, nameListProject.externalProjectId, nameListProject.title)
        }
    }

    suspend fun getFromExternalId(externalId: String): NameListProjectEntity? = withContext(Dispatchers.IO) {
        dao.findByExternalId(externalId)
    }
}
