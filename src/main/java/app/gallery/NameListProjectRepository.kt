/*
 * Wraps three local sources (name list entries, projects and CSV title mappers) in suspend
 * functions, most passing calls straight through. Entries belong to a project by id and sit under
 * a first and a second grouping, and the getters and searches narrow by project, then first
 * grouping, then second grouping. A project's syncTimestamp is the key its entries and mapper are
 * stored under, as deleteProject and getItemsUnderGrouping show. Single-entry edits copy the
 * entity, carry its localVersion over and save it through updateNameList.
 */
package app.gallery

import app.storage.localsource.NameListLocalSource
import app.storage.localsource.NameListMapperLocalSource
import app.storage.localsource.NameListProjectLocalSource
import entity.NameListMapper
import entity.NameListProjectEntity
import entity.NameListTagEntity
import app.logging.Logger

/**
 * Data Access Layer class between different data access objects and the caller
 *
 * methods also are separated by categories
 */
class NameListProjectRepository(
    private val nameListLocalSource: NameListLocalSource,
    private val nameListProjectLocalSource: NameListProjectLocalSource,
    private val nameListMapperLocalSource: NameListMapperLocalSource
) {

    /**
     * Name List Entity related methods
     */

    /**
     * Fetches the name list with the given local version
     */
    suspend fun getNameListById(localVersion: Long): NameListTagEntity? {
        val nameList = nameListLocalSource.getFromId(localVersion)
        return nameList
    }

    suspend fun getNameListsByGroup(projectId: Long): List<NameListTagEntity> {
        val nameLists = nameListLocalSource.getEntitiesOfProject(projectId)
        return nameLists
    }

    suspend fun getNameListsForProject(projectId: Long): List<NameListTagEntity> {
        // A null from the source becomes an empty list.
        val nameLists = nameListLocalSource.getEntitiesWithoutGrouping(projectId) ?: emptyList()
        return nameLists
    }

    suspend fun getNameListsOf(id: Long): List<NameListTagEntity> =
        nameListLocalSource.getEntitiesOfProject(id)

    /**
     * distinct drops repeats, so groupings A, A, B come back as A, B.
     */
    suspend fun getFirstGroupings(projectId: Long): List<String> =
        nameListLocalSource.getFirstGroupings(projectId).distinct()

    suspend fun getNameListsByFirstGrouping(projectId: Long, firstGrouping: String)
            : List<NameListTagEntity> = nameListLocalSource.getEntitiesUnderFirstGrouping(
        projectId, firstGrouping
    ) ?: emptyList()

    suspend fun getNameListsByGroupings(
        projectId: Long, firstGrouping: String, secondGrouping: String
    ): List<NameListTagEntity> = nameListLocalSource.getEntitiesUnderSecondGrouping(
        projectId, firstGrouping, secondGrouping
    ) ?: emptyList()

    /**
     * Unlike the list getters, a null from the source stays null here.
     */
    suspend fun getSecondGroupings(projectId: Long, firstGrouping: String): List<String>? =
        nameListLocalSource.getSecondGroupings(projectId, firstGrouping)?.distinct()

    suspend fun getNameListsBySearch(query: String): List<NameListTagEntity> {
        val nameLists = nameListLocalSource.getFromCode(query)
        return nameLists
    }

    suspend fun getNameListsByQuery(query: String): List<NameListTagEntity> {
        // Null rows from the source are dropped.
        val nameLists = nameListLocalSource.getAllWithCode(query).filterNotNull()
        return nameLists
    }

    suspend fun insertNameList(item: NameListTagEntity): Long =
        nameListLocalSource.insertNameList(item)


    suspend fun saveNameList(nameList: NameListTagEntity) {
        nameListLocalSource.updateNameList(nameList)
    }

    suspend fun updateNameList(nameList: NameListTagEntity) {
        // Unlike saveNameList, this passes each field separately, keyed by localVersion, instead
        // of the whole entity.
        nameListLocalSource.updateItemWithId(
            nameList.localVersion,
            nameList.firstName,
            nameList.lastName,
            nameList.firstGrouping,
            nameList.secondGrouping,
            nameList.code,
            nameList.rawData,
            nameList.barcodeUri,
            nameList.tagPasswordId,
            nameList.tagSubjectId,
            nameList.syncFlag
        )
    }

    suspend fun deleteNameList(nameList: NameListTagEntity) {
        nameListLocalSource.deleteNameList(nameList)
    }

    suspend fun deleteNameListById(projectId: Long) {
        nameListLocalSource.deleteNameListsOfProject(projectId)
    }

    suspend fun updateNameListTitle(projectId: Long, oldTitle: String, newTitle: String) {
        nameListLocalSource.deleteSecondGrouping(projectId, oldTitle, newTitle)
    }

    suspend fun deleteNameByKey(projectId: Long, secondGrouping: String) {
        nameListLocalSource.deleteFirstGrouping(projectId, secondGrouping)
    }

    suspend fun setFavorite(localId: NameListTagEntity, newStatus: Boolean) {
        // copy() only carries primary-constructor properties, so localVersion is set from the
        // original explicitly before saving.
        val nameList = localId.copy(isDone = newStatus)
        nameList.localVersion = localId.localVersion
        saveNameList(nameList)
    }

    suspend fun appendToName(localId: NameListTagEntity, item: String) {
        // The new item joins the existing text with a space. For example "10 20" plus "30" gives
        // "10 20 30", and an empty start gives " 30", trimmed to "30".
        val allString = "${localId.sentTimestamps} $item".trim()
        val nameList = localId.copy(sentTimestamps = allString)
        nameList.localVersion = localId.localVersion
        saveNameList(nameList)
    }

    suspend fun getNameListsFiltered(
        query: String, projectId: Long? = null,
        firstGrouping: String? = null, secondGrouping: String? = null
    ): List<NameListTagEntity> {
        // Picks the narrowest scope whose parents are all given. A secondGrouping without a
        // firstGrouping is ignored: projectId 5, firstGrouping null, secondGrouping "B" searches
        // the whole project.
        if (projectId == null) {
            return nameListLocalSource.searchFor(query)
        } else if (firstGrouping == null) {
            return nameListLocalSource.searchInProject(query, projectId)
        } else if (secondGrouping == null) {
            return nameListLocalSource.searchInFirstGrouping(query, projectId, firstGrouping)
        }
        // Reached only with all three filters non-null.
        return nameListLocalSource.searchInSecondGrouping(
            query,
            projectId,
            firstGrouping,
            secondGrouping
        )
    }


    /**
     * Project related methods for this repo
     */
    suspend fun saveNameListMapper(nameListMapper: NameListMapper) =
        nameListMapperLocalSource.insertCSVTitleMapper(nameListMapper)


    suspend fun insertProject(project: NameListProjectEntity) =
        nameListProjectLocalSource.insertNameListProject(project)

    suspend fun getProjectById(localId: Long): NameListProjectEntity? = nameListProjectLocalSource.getFromId(localId)

    suspend fun getProjectByName(title: String): NameListProjectEntity? = nameListProjectLocalSource.getFromExternalId(title)

    suspend fun getProjectList(): List<NameListProjectEntity> {
        // Ascending by syncTimestamp via ProjectComparator, which is the order callers of this
        // method see.
        val projects = nameListProjectLocalSource.getProjectList()
            .sortedWith(ProjectComparator())
        return projects
    }

    suspend fun isCSVMapperExist(projectId: Long): Boolean =
        nameListMapperLocalSource.isProjectIdExist(projectId) > 0

    suspend fun getNameListMapper(projectId: Long): NameListMapper? =
        nameListMapperLocalSource.getFromId(projectId)

    suspend fun deleteProject(projectId: Long) {
        // An unknown id returns without deleting anything.
        val project = nameListProjectLocalSource.getFromId(projectId) ?: return
        deleteProject(project)
    }

    /**
     * Removes the project together with its name lists and its mapper.
     */
    suspend fun deleteProject(project: NameListProjectEntity) {
        // The project row is removed first; its entries and mapper are then removed by the
        // project's syncTimestamp, not by its local id.
        nameListProjectLocalSource.deleteProject(project)
        nameListLocalSource.deleteProject(project.syncTimestamp)
        nameListMapperLocalSource.deleteTheMapperOf(project.syncTimestamp)
        Logger.info("Deleted the project -${project.title} from Database")
    }

    suspend fun clearNameLists(projectId: Long) {
        nameListLocalSource.flagDeleteEntity(projectId)
    }

    suspend fun renameNameList(projectId: Long, oldTitle: String, newTitle: String) {
        nameListLocalSource.flagDeletedSecondGrouping(projectId, oldTitle, newTitle)
    }

    suspend fun deleteSecondGrouping(localId: Long, secondGrouping: String) {
        nameListLocalSource.flagDeletedFirstGrouping(localId, secondGrouping)
    }

    /** Marks the entries of the project's first grouping as deleted, for a later sync. */
    suspend fun removeNameListByKey(projectId: Long, firstGrouping: String) =
        deleteSecondGrouping(projectId, firstGrouping)

    /**
     * External ids of the projects whose source is one of the given origins.
     */
    suspend fun getExternalProjectIds(source: Array<NameListProjectEntity.ProjectOrigin>)
            : List<String>? {
        val theEntities: List<NameListProjectEntity>? = getProjectList()
        // getProjectList never returns null, so the safe calls always proceed. Projects are kept
        // when their projectSource equals the label of any given origin, and the ids follow the
        // syncTimestamp order.
        return theEntities?.filter { it.projectSource in source.map { projectOrigin -> projectOrigin.label } }?.map { it.externalProjectId }
    }

    /**
     * Ids of the project's name lists under any of the given first groupings.
     */
    suspend fun getProjectIdByFirstGroup(projectId: Long, firstGroupings: List<String>): List<Long> =
        nameListLocalSource.getEntitiesOfProject(projectId)
            .filter { it.firstGrouping in firstGroupings }
            .map { it.localVersion }

    /**
     * Ids of the project's name lists under the first grouping and any of the given second
     * groupings.
     */
    suspend fun getProjectIdByFirstGroup(
        projectId: Long, firstGrouping: String, secondGroupings: List<String>
    ): List<Long> = nameListLocalSource.getEntitiesOfProject(projectId)
        .filter { it.firstGrouping == firstGrouping && it.secondGrouping in secondGroupings }
        .map { it.localVersion }

    /**
     * Removes the projects with these ids, each with its name lists and mapper.
     */
    suspend fun deleteProjectsByIds(projectIds: List<Long>) {
        // Each id goes through deleteProject(Long), so ids with no project are skipped and the
        // rest are still deleted.
        projectIds.forEach { deleteProject(it) }
    }

    /**
     * Removes the name lists with these ids (localVersion).
     */
    suspend fun deleteNameListsByIds(ids: List<Long>) {
        // Ids are removed one by one, each with its own call to the source.
        ids.forEach { nameListLocalSource.deleteNameListById(it) }
    }

    /**
     * The name lists of the project with this title whose first or second grouping is the given
     * one; a negative limit returns all of them. An unknown title gives an empty list.
     */
    suspend fun getItemsUnderGrouping(projectTitle: String, grouping: String, limit: Int): List<NameListTagEntity> {
        // With repeated titles, the project with the lowest syncTimestamp wins, because
        // getProjectList is sorted.
        val project = getProjectList().firstOrNull { it.title == projectTitle } ?: return emptyList()
        // An entry matches when either of its groupings equals the given value.
        val items = nameListLocalSource.getEntitiesOfProject(project.syncTimestamp)
            .filter { it.firstGrouping == grouping || it.secondGrouping == grouping }
        // A limit of -1 gives all entries, 0 gives none and 3 gives the first three.
        return if (limit < 0) items else items.take(limit)
    }

    class ProjectComparator : Comparator<NameListProjectEntity> {
        /**
         * Only syncTimestamp is compared, so projects with equal timestamps count as equal and
         * keep their order in the stable sort.
         */
        override fun compare(p0: NameListProjectEntity, p1: NameListProjectEntity): Int {
            return compareValues(p0.syncTimestamp, p1.syncTimestamp)
        }
    }

}
