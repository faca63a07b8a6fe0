/*
 * Adds one new name entry to a name-list project. passArguments loads the project and its
 * name-list mapper, stores the record id, filter and search value, sets up the groupings and then
 * syncs with GotPhoto. The grouping loaders and isBarcodeAvailable read that stored state. Before
 * passArguments has run, they return null or false. isBarcodeAvailable builds a NameListTagEntity
 * from the current name, barcode and grouping LiveData, renders its raw data through the mapper,
 * and inserts it as a locally added row.
 */
package com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.modifyTag.tagAdd

import androidx.lifecycle.viewModelScope
import app.activity.ActivityProvider
import app.csv2.MapperCsvParser
import app.device.decode.PhotoTagMapper
import app.gallery.GotPhotoManager
import app.gallery.NameListProjectImportExportManager
import app.gallery.NameListProjectRepository
import app.devices.ResourceProvider as ResourcesManager
import entity.NameListMapper
import entity.NameListTagEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import projectedit.BaseTagModifyViewModel

class AddTagViewModel(
    activityProvider: ActivityProvider,
    nameListProjectRepository: NameListProjectRepository,
    nameListProjectImportExportManager: NameListProjectImportExportManager,
    gotPhotoManager: GotPhotoManager,
    resourcesManager: ResourcesManager,
) : BaseTagModifyViewModel(
    activityProvider = activityProvider,
    projectRepository = nameListProjectRepository,
    importExportManager = nameListProjectImportExportManager,
    gotPhotoManager = gotPhotoManager,
    resourcesManager = resourcesManager
) {
    /**
     * While this is null, both grouping loaders return null and isBarcodeAvailable returns false
     * without touching the repository.
     */
    private var tagId: Long? = null
    private var defaultFilter: String? = null
    private var filterValue: String? = null

    fun passArguments(recordId: Long, filter: String?, searchValue: String?) {
        // Runs on Main, as setUpGroupings sets LiveData values; the repository and sync switch to IO.
        viewModelScope.launch(Dispatchers.Main) {
            val entity = getProjectRepository().getProjectById(recordId)
            // Assigned before isPickerSelected is read below, so the action-enabled flag reflects
            // the loaded project.
            picker = entity
            val projectEntry = getProjectRepository().getNameListMapper(recordId)
            setSelectedTag(projectEntry)
            defaultFilter = filter
            filterValue = searchValue
            tagId = recordId
            setUpGroupings()
            getMutableActionEnabled().postValue(!isPickerSelected())
            val found = syncWithGotPhoto()
            // A failed sync only shows a warning; the state loaded above stays in place.
            if (!found) showWarning(reason = ErrorReason.ADD_TAG_NOT_AVAILABLE)
        }
    }

    override suspend fun loadTagList(): List<Pair<String, String>> {
        val mapper = getSelectedTag()
        return mapper?.let {
            // Each CSV column name is paired with an empty value, since a new entry has no data
            // yet; with no selected mapper the list is empty.
            MapperCsvParser.getColumns(mapper).map { it to "" }
        } ?: emptyList()
    }

    override suspend fun loadFirstGrouping(): Pair<Int, List<String>>? = tagId?.let {
        // Uses the stored filter as the preselected first grouping.
        getAdjustedFirstGrouping(
            id = it,
            firstGrouping = defaultFilter
        )
    }

    override suspend fun loadSecondGrouping(param: String): Pair<Int, List<String>>? = tagId?.let {
        // The caller's first-grouping choice is combined with the stored search value as the
        // second grouping.
        getAdjustedSecondGrouping(
            id = it,
            firstGrouping = param,
            secondGrouping = filterValue
        )
    }

    override suspend fun isBarcodeAvailable(): Boolean {
        return withContext(Dispatchers.IO) {
            // With no record id, it returns false before LOADING is posted.
            val id = tagId ?: return@withContext false
            mutableUiState.postValue(ScreenState.LOADING)
            val listRecord = getProjectRepository().getNameListMapper(id)
            // Starts as an empty string when the mapper defines this grouping index, otherwise
            // null. It stays that way if the grouping LiveData has no value.
            var groupFirst = listRecord?.firstGroupingIndex?.let { "" }
            var groupLast = listRecord?.secondGroupingIndex?.let { "" }
            // Index 0 clears the group, the last index takes the entered value
            getMutableFirstGrouping().value?.let { (firstIndex, values) ->
                groupFirst = when (firstIndex) {
                    0 -> ""
                    values.lastIndex -> getFirstNameValue()
                    else -> values[firstIndex]
                }
            }
            getMutableSecondGroupingData().value?.let { (secondIndex, values) ->
                groupLast = when (secondIndex) {
                    0 -> ""
                    values.lastIndex -> getLastNameValue()
                    else -> values[secondIndex]
                }
            }
            // Only firstName falls back to an empty string; lastName and barcode may stay null.
            val firstName = getMutableFirstName().value ?: ""
            val lastName = getMutableLastName().value
            val barcode = getMutableBarcode().value
            val entity = NameListTagEntity(
                projectId = id,
                firstName = firstName,
                lastName = lastName,
                firstGrouping = groupFirst,
                secondGrouping = groupLast,
                isDone = false,
                rawData = null,
                code = barcode,
                syncFlag = NameListTagEntity.LocalChangeType.ADDED.label
            )
            // Raw data is built after the entity because buildNameList reads the entity's fields;
            // it is null when no mapper exists.
            entity.rawData = formatEntry(entity, listRecord)
            getProjectRepository().insertNameList(entity)
            true
        }
    }

    private fun formatEntry(
        entity: NameListTagEntity,
        mapper: NameListMapper?,
    ) = mapper?.let {
        PhotoTagMapper.buildNameList(
            nameListTagEntity = entity,
            mapperEntity = it,
            resolvedData = getLabelValuePairs()?.toMap()
        )
    }

    override suspend fun persistTags(tags: List<NameListTagEntity>) {
        // The given tags are not stored here; this override only shows the BARCODE_EXISTS warning.
        showWarning(ErrorReason.BARCODE_EXISTS)
    }
}
