/*
 * Serves a name-list browsing screen by turning repository projects and entries into list rows for
 * browsing, search, deletion, marking done and syncing with the photo service. Entities are mapped
 * to rows by ProjectItemMapper and ProjectEntryMapper, and entry labels follow the cached sort
 * choice. The caller passes a Stack of open rows that gives the depth. At depth 0 the project list
 * shows, at depth 1 a project is open, and at depths 2 and 3 groupings inside it are open.
 * selectedProjectId is shared state: loading a project's rows sets it, and later group-level calls
 * read it, so a project must be opened or set first. Most database and file work is moved onto
 * Dispatchers.IO.
 */
package app.gallery

import android.net.Uri
import app.camera.model.FolderRowItem
import app.camera.model.ListRow
import app.camera.model.NameListGroup
import app.camera.model.NameListTagItem
import app.camera.model.SortOrder
import app.camera.model.SortOrder.SortOrderFactory.fromValue
import app.camera.model.SortingChoice
import app.camera.settings.peekFromTop
import app.csv2.EntaggedListFiles
import app.devices.ResourceProvider
import app.namelist3.NameListJsonFolder
import app.camera.mapper.ProjectEntryMapper
import app.camera.mapper.ProjectItemMapper
import com.jallalio.unleashed.presentation.ui.fragments.main.nameList.BarcodeNameListViewModel.UiAction
import entity.NameListMapper
import entity.NameListProjectEntity.ProjectOrigin
import entity.NameListTagEntity
import java.io.File
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Stack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

/**
 * Takes the repository for database access, the import/export manager for project files and sync,
 * the photo-service manager for the session, and a preferences manager for sort options.
 */
class NameListProjectManager(
    private val nameListProjectRepository: NameListProjectRepository,
    private val nameListFileHelper: EntaggedListFiles,
    private val nameListProjectImportExportManager: NameListProjectImportExportManager,
    private val gotPhotoManager: GotPhotoManager,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val resourcesManager: ResourceProvider
    ) {

        companion object {
            /**
             * Preference keys: the sort order is stored as a string under one key and the sort
             * choice as an int under the other.
             */
            private const val SORTING_ORDER = "SORTING_ORDER"
            private const val SORTING_CHOICE = "SORTING_CHOICE"
        }

    /**
     * Id of the open project; loadChildren and setActiveFolderId write it, and group-level
     * loading, search, deletion and barcode lookup read it.
     */
    var selectedProjectId: Long? = null

    var pendingSelection: NameListMapper? = null

        /**
         * Titles shown in navigation text in place of an empty first or second grouping; while
         * null, nothing is put in their place.
         */
        var fallbackHeader: String? = null
        var fallbackFooter: String? = null

        /**
         * In-memory copy of the sort options; both stay null until saveSortingOptions runs, and
         * getSortingPreference returns them only when both are set.
         */
        private var sortingChoice: SortingChoice? = null
        private var sortingOrder: SortOrder? = null

        /**
         * Sets selectedProjectId to parentId for every parent kind. A group row fetches the
         * entries under that first grouping, and any other row fetches all entries of the project.
         * Each entry becomes a row labelled by buildItemLabel. The folder branch's tag is worked
         * out but not passed to the repository.
         */
        private suspend fun loadChildren(parentId: Long, parent: ListRow, tag: String): List<ListRow> {
            return withContext(Dispatchers.IO) {
                val selection = ArrayList<String>()
                selectedProjectId = parentId

                val requestedItem =
                    when (parent) {
                        is FolderRowItem -> {
                            val requestedId = parentId
                            selectedProjectId = requestedId

                            selection.add(requestedId.toString())

                            tag
                        }
                        is NameListGroup -> {
                            parent.level
                        }
                        else -> {
                            ""
                        }
                    }

                    // Only the NameListGroup case passes requestedItem (the group's title) on; the
                    // other branches' values do not reach a query.
                    val values = (if (parent is NameListGroup) nameListProjectRepository.getNameListsByFirstGrouping(parentId, requestedItem) else nameListProjectRepository.getNameListsForProject(parentId)).map {
                        ProjectEntryMapper.map(it, buildItemLabel(it))
                    }

                values.toMutableList()
            }
        }

    /**
     * Looks up the open project and compares its source label with the photo-service origin;
     * returns false when no project is open or it is not found.
     */
    suspend fun isGotPhotoProject(): Boolean {
        val id = when(selectedProjectId) {
            null -> null
            else -> nameListProjectRepository.getProjectById(selectedProjectId!!)
        }

        return id?.projectSource == ProjectOrigin.GotPhotoOrigin.label
    }

    /**
     * Example: first name "Ada", last name "Lovelace" gives "Lovelace, Ada" under SecondChoice and
     * "Ada Lovelace" otherwise; with a null or empty last name the label is just "Ada".
     */
    private fun buildItemLabel(item: NameListTagEntity): String {
        val sortChoice = getSortingPreference().first

        return if (item.lastName.isNullOrEmpty()) {
            item.firstName
        } else if (sortChoice == SortingChoice.SecondChoice) {
            "${item.lastName}, ${item.firstName}"
        } else {
            "${item.firstName} ${item.lastName}"
        }
    }

    /**
     * Builds a breadcrumb such as "Class A > Math > Other" from the project title and the entry's
     * two groupings, then drops leading parts that the open rows already show.
     */
    private suspend fun getNavigationText(iterable: List<ListRow>, item: NameListTagEntity): String {
        val project = nameListProjectRepository.getProjectById(item.projectId)
        var stackString = ""

        project?.let { nlp ->

            val path = mutableListOf(nlp.title)

            // Note: Since the item contains ONLY grouping names, we use the fallback values when the name is empty.
            item.firstGrouping?.let { it1 ->
                path.add(if (it1.isEmpty()) fallbackHeader ?: "" else it1)
            }

            // A null grouping adds no part, while an empty one is replaced by the fallback title.
            item.secondGrouping?.let { it2 ->
                path.add(if (it2.isEmpty()) fallbackFooter ?: "" else it2)
            }

            // Rows are checked in order, and a part is removed only while it is the head of the
            // path. Example: open rows ["Class A"] and path [Class A, Math, Other] give "Math >
            // Other"; rows ["Math"] remove nothing, because "Class A" is still the head.
            for (itemRow in iterable) {
                if (path.isNotEmpty() && itemRow.title == path[0]) {
                    path.removeAt(0)
                }
            }

            return path.joinToString(" > ")
        }

        // Reached only when the project is not found; the initial value is returned unchanged.
        return stackString
    }

    /**
     * Returns the single clicked row when it is among the search results and belongs to the open
     * project. Otherwise it narrows the results by scope, as the steps below show.
     */
    internal suspend fun getTagItemFromBarcode(searchString: String, clickedItem: ListRow?, stack: Stack<ListRow>): List<NameListTagItem> = withContext(Dispatchers.IO) {

        val dbValues = nameListProjectRepository.getNameListsBySearch(searchString)
        var mappedValues = dbValues.map { ProjectEntryMapper.map(it, buildItemLabel(it)) }

        // try to shortcut the closest successful path
        val index = mappedValues.indexOf(clickedItem)
        // indexOf relies on row equality, so the clicked row must equal the freshly mapped one.
        // dbValues and mappedValues share their order, so the index points to the same entry in
        // both.
        if (index > -1 && clickedItem != null) {
            val newProjectId = dbValues[index].projectId
            selectedProjectId?.let { oldProjectId ->
                if (newProjectId == oldProjectId)
                    return@withContext listOf(mappedValues[index])
            }
        }

        // when the stack is empty, autocomplete matches within all project
        var validProjects = if(stack.isEmpty()) dbValues else dbValues.filter { it.projectId == selectedProjectId }
        // If no match lies in the open project, the search falls back to every match rather than
        // returning nothing.
        validProjects = validProjects.ifEmpty { dbValues }
        // Keeps rows whose entityId appears among the localVersion values of the chosen entities.
        mappedValues = mappedValues.filter {
            tagItem -> tagItem.entityId in validProjects.map { it.localVersion }
        }

        return@withContext mappedValues
    }

    suspend fun getTagItemFromId(id: Long): NameListTagEntity? = withContext(Dispatchers.IO) {
        return@withContext nameListProjectRepository.getNameListById(id)
    }

    internal suspend fun importFromStorage(uri: Uri) {
        withContext(Dispatchers.IO) {
            nameListProjectImportExportManager.importFromStorage(uri)
        }
    }

    /**
     * True only when the repository returns a list of external ids for that origin and the
     * subtitle is in it; a null list gives false.
     */
    internal suspend fun isProjectAlreadyExist(
        projectSubtitle: String,
        origin: ProjectOrigin
    ): Boolean {
        return withContext(Dispatchers.IO) {
            val gotPhotoProjects = nameListProjectRepository.getExternalProjectIds(
                arrayOf(origin)
            )
            (gotPhotoProjects != null
                    && gotPhotoProjects.contains(projectSubtitle))
        }
    }

    /**
     * A project counts as a sync job when its sync interval is positive; a project not found by
     * that name gives false.
     */
    internal suspend fun isSyncJob(subtitle: String): Boolean {
        val project = nameListProjectRepository.getProjectByName(subtitle)
        return project?.let {
            val code = project.gotPhotoSyncInterval
            code > 0
        }  ?: false
    }


    fun isTagItem(item: ListRow): Boolean {
        return item is NameListTagItem
    }

    /**
     * Does nothing when the row's entry is no longer in the database.
     */
    internal suspend fun saveItemAsDone(item: NameListTagItem, done: Boolean = true) {
        withContext(Dispatchers.IO) {
            val tag = findEntryForTag(item) ?: return@withContext
            this@NameListProjectManager.nameListProjectRepository.setFavorite(tag, done)
        }
    }

    internal suspend fun saveSentTimestamp(item: NameListTagItem) {
        withContext(Dispatchers.IO) {

            // The XXX pattern writes the offset as +HH:MM, or Z at a zero offset, and the value
            // has whole seconds and no fraction.
            val dateCreated = OffsetDateTime.now()
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))

            val tag = findEntryForTag(item) ?: return@withContext
            nameListProjectRepository.appendToName(tag, dateCreated)
        }
    }

    internal suspend fun findEntryForTag(item: NameListTagItem): NameListTagEntity? {
        return getTagItemFromId(item.entityId)
    }

    /**
     * Writes to preferences only when a value differs from the cache. While the cache is null,
     * every call differs, so the first call always writes.
     */
    fun saveSortingOptions(desiredSortingChoice: SortingChoice, desiredSortingOder: SortOrder) {
        if (sortingChoice != desiredSortingChoice || sortingOrder != desiredSortingOder) {
            sharedPreferencesManager.putString(SORTING_ORDER, desiredSortingOder.value)
            sharedPreferencesManager.putInt(SORTING_CHOICE, desiredSortingChoice.sign)

            sortingChoice = desiredSortingChoice
            sortingOrder = desiredSortingOder
        }
    }

    /**
     * Stack depth picks the query scope. Depth 0 searches everything and depth 1 searches the open
     * project. Depth 2 adds the top row's title. Depth 3 passes peekFromTop's title and then the
     * top title. Deeper stacks give no results.
     */
    suspend fun searchFor(query: String, stack: Stack<ListRow>): List<ListRow> {
        val level = stack.size
        val dbValues: List<NameListTagEntity> = when (level) {

            0 -> nameListProjectRepository.getNameListsFiltered(query)

            1 -> this.nameListProjectRepository.getNameListsFiltered(query, selectedProjectId)

            2 -> {
                val grouping = stack.peek()
                this.nameListProjectRepository.getNameListsFiltered(query, selectedProjectId, grouping.title)
            }

            3 -> {
                // The name of the second grouping
                val firstGrouping = stack.peek()
                // The name of the first grouping
                val secondGrouping = stack.peekFromTop()
                this.nameListProjectRepository.getNameListsFiltered(query, selectedProjectId, secondGrouping?.title, firstGrouping.title)
            }

            // stack size should always >=0 and <=3
            else -> listOf()
        }

        // Each result gets the same label as elsewhere, plus a breadcrumb relative to the open
        // path in its tag.
        return dbValues.map {
            val option = buildItemLabel(it)
            val item = ProjectEntryMapper.map(it, option)
            item.tag = getNavigationText(stack.toList(), it)
            return@map item
        }
    }

    /**
     * Runs one sync per due project at the same time inside this scope. awaitAll keeps the input
     * order, so zip pairs each project with its own result. If any sync or authenticateUser
     * throws, awaitAll throws and the other syncs are cancelled.
     */
    suspend fun syncAllProjects(userId: Long): Map<FolderRowItem, Boolean> = withContext(Dispatchers.IO) {
        val availableProjects = getProjectsToSync(userId)
        val deferredResults = availableProjects.map { project ->
            async { nameListProjectImportExportManager.syncWithGotPhoto(nameListProjectRepository.getProjectById(project.id)?.externalProjectId ?: "", authenticateUser()) }
        }

        val results = deferredResults.awaitAll()
        return@withContext availableProjects.zip(results).toMap()
    }

    /**
     * A folder row is checked by its own id and a group row by the open project; a group row with
     * no open project, or any other row, gives false.
     */
    suspend fun isGotPhotoProject(item: ListRow): Boolean = withContext(Dispatchers.IO) {

        when(item) {
            is FolderRowItem ->  {
                val id = item.id
                val dataSource = nameListProjectRepository.getProjectById(id)
                 dataSource?.projectSource == ProjectOrigin.GotPhotoOrigin.label
            }
            is NameListGroup -> {
                val id = selectedProjectId ?: return@withContext false
                val dataSource = nameListProjectRepository.getProjectById(id)
                dataSource?.projectSource == ProjectOrigin.GotPhotoOrigin.label
            }
            else -> false
        }
    }

    /**
     * Throws when the session token is not valid, so callers that sync fail before any request is
     * made.
     */
    suspend fun authenticateUser(): String {
        if (!gotPhotoManager.isCurrentAuthTokenValid()) {
            throw IllegalArgumentException("User is not authendicated")
        }

        return gotPhotoManager.session!!.accessToken!!
    }

    // Remove the item from the database
    suspend fun saveStack(iterable: List<ListRow>, stack: Stack<ListRow>) {
        withContext(Dispatchers.IO) {
            val selectedProjectId =
                this@NameListProjectManager.selectedProjectId ?: throw IllegalArgumentException()

            // At depth 0 the ids are project ids. At depths 1 and 2 the repository turns the group
            // titles into ids, and at depth 3 they are the tag rows' entity ids. Depths above 3
            // throw.
            val projectIds = when (stack.size) {
                0 -> {
                    iterable
                        .filterIsInstance<FolderRowItem>()
                        .map { it.id }
                }
                1 -> {
                    val firstLevelGroups = iterable
                        .filterIsInstance<NameListGroup>()
                        .map { it.level }

                    nameListProjectRepository.getProjectIdByFirstGroup(selectedProjectId, firstLevelGroups)
                }
                2 -> {
                    val firstGrouping = stack.peek().title
                    val groupings = iterable
                        .filterIsInstance<NameListGroup>()
                        .map { it.level }

                    nameListProjectRepository.getProjectIdByFirstGroup(selectedProjectId, firstGrouping, groupings)
                }
                3 -> {
                    iterable
                        .filterIsInstance<NameListTagItem>()
                        .map { it.entityId }
                }
                else -> throw IllegalStateException()
            }

            // Projects are deleted only at depth 0; at every other depth the ids go to the
            // name-list deletion.
            if (stack.isEmpty()) nameListProjectRepository.deleteProjectsByIds(projectIds) else nameListProjectRepository.deleteNameListsByIds(projectIds)
        }
    }

    /**
     * Finds the project id by row kind: a folder's own id, a tag's entry's project, or the open
     * project for a group. It returns false when that id cannot be found or the project's source
     * label differs.
     */
    internal suspend fun equalsProjectSourceOfItem(item: ListRow, origin: ProjectOrigin): Boolean {
        val projectId = when (item) {
            is FolderRowItem -> {
                item.id
            }
            is NameListTagItem -> {
                val tag = findEntryForTag(item)
                tag?.let { it.projectId } ?: return false
            }
            is NameListGroup -> {
                selectedProjectId ?: return false
            }
            else -> {
                return false
            }
        }

        val dataSource = this@NameListProjectManager.nameListProjectRepository.getProjectById(projectId)
        return dataSource?.projectSource == origin.label
    }

    /**
     * Only folder rows can be exported; any other row throws IllegalArgumentException.
     */
    internal suspend fun getProjectFile(project: ListRow): File {
        if (project is FolderRowItem) {
            return nameListProjectImportExportManager.exportProject(project.id)
        }

        throw IllegalArgumentException()
    }

    suspend fun getProjectList(): List<ListRow> {
        return withContext(Dispatchers.IO) {
            nameListProjectRepository.getProjectList()
                .map {
                    ProjectItemMapper.map(it)
                }
        }
    }

    /**
     * Keeps projects with a positive sync interval that divides the user id evenly. Example: an
     * interval of 3 passes for user 6 and not for user 7.
     */
    internal suspend fun getProjectsToSync(userId: Long): List<FolderRowItem> {
        return withContext(Dispatchers.IO) {

            nameListProjectRepository.getProjectList().filter { nlp ->
                val code = nlp.gotPhotoSyncInterval
                code > 0 && userId.toInt() % code == 0
            }
                .map {
                    ProjectItemMapper.map(it)
                }
        }
    }

    /**
     * The cached pair is returned only when both fields are set. Otherwise preferences are read
     * with SecondChoice and Ascending as defaults, and the result is not cached.
     */
    internal fun getSortingPreference(): Pair<SortingChoice, SortOrder> {
        return if (sortingChoice != null && sortingOrder != null) {
            sortingChoice!! to sortingOrder!!
        } else {
            val choice = try {
                val num = sharedPreferencesManager.getInt(SORTING_CHOICE, SortingChoice.SecondChoice.sign)
                SortingChoice.fromCode(num)
            } catch (e: ClassCastException) {

                val sortingOption = SortingChoice.SecondChoice
                saveSortingOptions(sortingOption, SortOrder.Ascending)
                sortingOption
            }
            choice to
                    (
                        sharedPreferencesManager.getString(SORTING_ORDER, SortOrder.Ascending.value)
                    ).fromValue()
        }

    }

    /**
     * Returns the rows and a count. A folder gives its groups, then its entry rows, with the
     * number of entries not done. A group gives its subgroups from the project's list file, with a
     * count of 0. Any other row gives an empty list.
     */
    suspend fun loadItemsWithCount(item: ListRow): Pair<List<ListRow>, Long> =
        withContext(Dispatchers.IO) {

            when (item) {
                is FolderRowItem -> {
                    val project = nameListProjectRepository.getProjectById(item.id)

                    // Throws a NullPointerException when the folder's project is not in the
                    // database.
                    val titles = nameListProjectRepository
                        .getFirstGroupings(project!!.syncTimestamp)

                    // Tags without a grouping (a list with no grouping column) are listed after the groups.
                    val itemsInfoProject: List<ListRow> =
                        titles.filterNotNull().map {
                            NameListGroup(it, null, ListRow.RowState.INITIAL)
                        } + loadChildren(item.id, item, "")

                    // Counts entries whose isDone is false; this count is the Long in the result.
                    val activeItems: Long = nameListProjectRepository.getNameListsOf(item.id).count { !it.isDone }.toLong()

                    itemsInfoProject to activeItems
                }
                is NameListGroup -> {
                    // A group can only be expanded after a project has been opened, because the
                    // project title locates its file.
                    val position = selectedProjectId
                        ?: throw IllegalStateException("Select Id was Null")

                    val project = nameListProjectRepository.getProjectById(position)

                    val fileHandler = nameListProjectImportExportManager.getProjectFileHandler(projectName = project!!.title)
                    val root = nameListProjectImportExportManager.getNameListFile(fileHandler)
                    // Second-level groups come from the file, not the database; a missing file or
                    // first group gives an empty list.
                    val secondLevel = root
                        ?.getFirstGroup(item.level)
                        ?.map {
                            NameListGroup(it.name, null, ListRow.RowState.INITIAL)
                        }
                        ?: emptyList()

                    secondLevel to 0L
                }
                else -> emptyList<ListRow>() to 0L
            }
        }

    suspend fun getStackTitles(stack: Stack<ListRow>) = withContext(Dispatchers.IO) {

        // Both names are filled on every branch of the when below before they are returned.
        var fistGrouping: String
        var secondGrouping: String

        // The project row lies at the bottom of the stack. One folder above it gives (top title,
        // ""), and two give (title from peekFromTop, top title): the first grouping was pushed
        // first. Any other depth gives two empty strings.
        when (stack.size - 1) {
            1 -> {
                val secondLevel: ListRow =  stack.peek()
                fistGrouping = secondLevel.title
                secondGrouping = ""
            }
            2 -> {
                val firstLevel = stack.peekFromTop() as ListRow
                val secondLevel =  stack.peek()

                fistGrouping = firstLevel.title
                secondGrouping = secondLevel.title
            }
            else -> {
                fistGrouping = ""
                secondGrouping = ""
            }
        }

        fistGrouping to secondGrouping
    }

    /**
     * Classifies a list by which of the three row kinds it contains, and each mix of kinds gives
     * its own action carrying the list size. Example: only tag rows give ShowSuccess(count); an
     * empty list gives NoAction.
     */
    fun getListState(currentList: List<ListRow>): UiAction {
        val isGroup = currentList.any { it is NameListGroup }
        val isEntity = currentList.any { it is FolderRowItem }
        val isTag = currentList.any { it is NameListTagItem }
        val count = currentList.count()

        return when {
            isEntity && isGroup && isTag -> UiAction.ShowMessage(count)
            isEntity && !isGroup && !isTag-> UiAction.ShowProgress(count)
            !isEntity && isGroup && !isTag -> UiAction.ShowError(count)
            !isEntity && !isGroup && isTag -> UiAction.ShowSuccess(count)
            isEntity && isGroup && !isTag -> UiAction.ShowWarning(count)
            isEntity && !isGroup && isTag -> UiAction.ShowInfo(count)
            !isEntity && isGroup && isTag -> UiAction.ShowDialog(count)
            else -> UiAction.NoAction
        }
    }

    /**
     * For a group row, fetches entries using the open project's title and the group's title.
     * Duplicates and entries flagged DELETED are dropped, and the rest are labelled with the
     * current sort choice and given breadcrumbs. Other rows give an empty list.
     */
    suspend fun getItemsInPath(item: ListRow, stack: Stack<ListRow>): List<ListRow> {
        return withContext(Dispatchers.IO) {
            when (item) {
                is NameListGroup -> {
                    // Throws when no project is open or the project is missing, and the cast
                    // throws when the title is null.
                    val firstGrouping = (nameListProjectRepository.getProjectById(selectedProjectId!!)?.title as String)
                    val choice = getSortingPreference().first

                    nameListProjectRepository.getItemsUnderGrouping(firstGrouping, item.level, -1)
                        .distinct()
                        .filter { it.syncFlag != NameListTagEntity.LocalChangeType.DELETED.label }
                        .map {
                            val label = ProjectEntryMapper.getDatabaseFriendlyLabel(choice, it)
                            val item = ProjectEntryMapper.map(it, label)
                            item.tag = getNavigationText(stack.toList(), it)
                            item
                        }
                }
                else -> {
                    emptyList()
                }
            }
        }
    }

    // The names the name-list view model and its helpers call these operations by.

    internal fun getSortInfo(): Pair<SortingChoice, SortOrder> = getSortingPreference()

    /**
     * Same caching rule as saveSortingOptions: unchanged values are not written again.
     */
    internal fun setSortInfo(choice: SortingChoice, order: SortOrder) = saveSortingOptions(choice, order)

    internal fun getActiveProjectId(): Long? = selectedProjectId

    /**
     * Lets the caller set or clear the open project directly; a null value makes the group-level
     * calls that require a project throw.
     */
    internal fun setActiveFolderId(projectId: Long?) {
        selectedProjectId = projectId
    }

    internal suspend fun getProjects(): List<ListRow> = getProjectList()

    internal fun isTag(item: ListRow): Boolean = isTagItem(item)

    internal fun getSelectionAction(selection: List<ListRow>): UiAction = getListState(selection)

    internal suspend fun searchItems(query: String, stack: Stack<ListRow>): List<ListRow> =
        searchFor(query, stack)

    internal suspend fun findTagsByBarcode(barcode: String, clickedItem: ListRow?, stack: Stack<ListRow>) =
        getTagItemFromBarcode(barcode, clickedItem, stack)

    internal suspend fun getTagEntity(item: NameListTagItem): NameListTagEntity? = findEntryForTag(item)

    internal suspend fun updateLastSent(item: NameListTagItem) = saveSentTimestamp(item)

    /** Only tag rows carry a done flag; other rows are left as they are. */
    internal suspend fun setItemsSent(items: List<ListRow>, sent: Boolean) {
        items.filterIsInstance<NameListTagItem>().forEach { saveItemAsDone(it, sent) }
    }

    internal suspend fun deleteItems(items: List<ListRow>, stack: Stack<ListRow>) = saveStack(items, stack)

    /**
     * Writes a tag row's title and code back to its entry. The title is the row's label, so the
     * entry's last name is taken off it ("First Last" or "Last, First") to leave the first name.
     * The copy keeps the entry's localVersion, by which the row is written. Other rows have
     * nothing to store.
     */
    internal suspend fun updateItem(item: ListRow) = withContext(Dispatchers.IO) {
        if (item !is NameListTagItem) return@withContext
        val entry = findEntryForTag(item) ?: return@withContext
        // Example: last name "Lovelace" and title "Ada Lovelace" or "Lovelace, Ada" both leave
        // "Ada". A title in neither form is kept whole.
        val firstName = entry.lastName?.takeIf { it.isNotEmpty() }
            ?.let { item.title.removeSuffix(" $it").removePrefix("$it, ") } ?: item.title
        nameListProjectRepository.updateNameList(entry.copy(firstName = firstName).also { it.code = item.code; it.localVersion = entry.localVersion })
    }

    /**
     * The rows that hold the tag: its project and its first and second grouping, with the
     * project's id. A tag whose entry is gone has none.
     */
    internal suspend fun getParentFolders(item: NameListTagItem): Pair<List<ListRow>?, Long?> =
        withContext(Dispatchers.IO) {
            // An entry no longer found gives no folders and no project id.
            val entry = findEntryForTag(item) ?: return@withContext null to null
            val project = nameListProjectRepository.getProjectById(entry.projectId)
                ?: return@withContext null to entry.projectId
            val folders = mutableListOf<ListRow>(ProjectItemMapper.map(project))
            // A group row equals another only in the same state, so both states a group row holds
            // before it is marked are listed.
            listOfNotNull(entry.firstGrouping, entry.secondGrouping).filter { it.isNotEmpty() }.forEach {
                // Both state variants are added so that a group row still matches, whichever of
                // those two states it is in.
                folders.add(NameListGroup(it, null, ListRow.RowState.INITIAL))
                folders.add(NameListGroup(it, null, ListRow.RowState.ACTIVE))
            }
            folders to entry.projectId
        }

    /** The first and second grouping a new name gets inside the open folders. */
    internal suspend fun getNewItemNames(stack: Stack<ListRow>): Pair<String, String> = getStackTitles(stack)

    /** Checks the session is still valid; an invalid one throws so the caller asks for a login. */
    internal suspend fun refreshToken(): String = authenticateUser()

    /**
     * Same as syncAll; both run every due project for this user.
     */
    internal suspend fun syncProjects(userId: Long): Map<FolderRowItem, Boolean> = syncAllProjects(userId)

    internal suspend fun syncAll(userId: Long): Map<FolderRowItem, Boolean> = syncAllProjects(userId)

    /** Syncs one project with the photo service; true when the service took it. */
    internal suspend fun syncItem(item: FolderRowItem): Boolean = withContext(Dispatchers.IO) {
        // A project not found, or one with no external id, still goes to the sync call with the
        // fallback id.
        val project = nameListProjectRepository.getProjectById(item.id)
        nameListProjectImportExportManager.syncWithGotPhoto(project?.externalProjectId ?: "", authenticateUser())
    }

    /** Syncs the project the tag belongs to. */
    internal suspend fun syncItem(item: NameListTagItem): Boolean = withContext(Dispatchers.IO) {
        // A tag whose entry or project is missing is reported as not synced, without calling the
        // service.
        val entry = findEntryForTag(item) ?: return@withContext false
        val project = nameListProjectRepository.getProjectById(entry.projectId) ?: return@withContext false
        nameListProjectImportExportManager.syncWithGotPhoto(project.externalProjectId ?: "", authenticateUser())
    }

    /** The repository, for helpers that read projects directly. */
    val repository: NameListProjectRepository get() = nameListProjectRepository

    /** The label the entry's row shows, built from its names and the current sort choice. */
    fun resolveProjectSource(entry: NameListTagEntity): String = buildItemLabel(entry)

    /** Where the projects' list files are kept, for helpers that remove a project's file. */
    val fileHelper: EntaggedListFiles get() = nameListFileHelper

    /** The app's resources, for helpers that format the fallback grouping titles. */
    val context: ResourceProvider get() = resourcesManager

    /**
     * The rows under a folder or a group. A group opened under the first grouping parentGroup is
     * a second grouping, so its rows are the entries filed under both.
     */
    internal suspend fun queryItemsUnder(parentId: Long, parent: ListRow, parentGroup: String?): List<ListRow> =
        if (parent is NameListGroup && parentGroup != null) withContext(Dispatchers.IO) {
            // Only this branch queries by both groupings. A folder, or a group with no parent
            // grouping, is sent to loadChildren, which also sets selectedProjectId.
            nameListProjectRepository.getNameListsByGroupings(parentId, parentGroup, parent.title)
                .map { ProjectEntryMapper.map(it, buildItemLabel(it)) }
        } else loadChildren(parentId, parent, parentGroup ?: "")
}

/** A grouping row's title is the grouping name it stands for. */
private val NameListGroup.level: String get() = title

/** The folders inside the root's first-level folder with this title; null when there is none. */
private fun NameListJsonFolder.getFirstGroup(title: String): List<NameListJsonFolder>? =
    nameListJsonContainers.mapNotNull { it.nameListJsonFolder }.firstOrNull { it.title == title }
        ?.nameListJsonContainers?.mapNotNull { it.nameListJsonFolder }

/**
 * A folder with a null title gets an empty name, so its row still has a title.
 */
private val NameListJsonFolder.name: String get() = title ?: ""
