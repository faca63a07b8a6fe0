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
    nameListProjectRepository = nameListProjectRepository,
    nameListProjectImportExportManager = nameListProjectImportExportManager,
    gotPhotoManager = gotPhotoManager,
    resourcesManager = resourcesManager
) {
    private var tagId: Long? = null
    private var defaultFilter: String? = null
    private var filterValue: String? = null

    fun passArguments(recordId: Long, filter: String?, searchValue: String?) {
        // This runs on the IO dispatcher, so LiveData updates use postValue.
        viewModelScope.launch(Dispatchers.IO) {
            val entity = getProjectRepository().getProjectById(recordId)
            setPicker(entity)
            val projectEntry = getProjectRepository().getNameListMapper(recordId)
            setSelectedTag(projectEntry)
            defaultFilter = filter
            filterValue = searchValue
            // Both grouping loaders return null while tagId is unset, so tagId and the filter
            // values are assigned before setUpGroupings runs.
            tagId = recordId
            setUpGroupings()
            getMutableActionEnabled().postValue(!isPickerSelected())
            val found = syncWithGotPhoto()
            if (!found) showWarning(reason = ErrorReason.ADD_TAG_NOT_AVAILABLE)
        }
    }

    override suspend fun getLabelValuePairsOrNull(): List<Pair<String, String>> {
        val mapper = getSelectedTag()
        return mapper?.let {
            // Each CSV column is paired with an empty value; with no selected tag the result is
            // empty.
            MapperCsvParser.getColumns(mapper).map { it to "" }
        } ?: emptyList()
    }

    override suspend fun loadFirstGrouping(): Pair<Int, List<String>>? = tagId?.let {
        getAdjustedFirstGrouping(
            tagId = it,
            column = defaultFilter
        )
    }

    override suspend fun loadSecondGrouping(param: String): Pair<Int, List<String>>? = tagId?.let {
        getAdjustedSecondGrouping(
            tagId = it,
            column = param,
            value = filterValue
        )
    }

    override suspend fun saveTheChanges(): Boolean {
        return withContext(Dispatchers.IO) {
            // Returns false without showing the loading state if passArguments has not yet set
            // tagId.
            val id = tagId ?: return@withContext false
            uiState.postValue(ScreenState.LOADING)
            val listRecord = getProjectRepository().getNameListMapper(id)
            // Each group stays null when the list has no such column, and starts as "" when it
            // does.
            var groupFirst = listRecord?.firstGroupColumn?.let { "" }
            var groupLast = listRecord?.lastGroupColumn?.let { "" }
            // Index 0 clears the group, the last index takes the entered value
            mutableFirstGrouping.value?.let { (firstIndex, values) ->
                groupFirst = when (firstIndex) {
                    0 -> ""
                    // With a single-entry list, index 0 matches the first branch, so the group is
                    // cleared rather than set to the entered value.
                    values.lastIndex -> firstNameValue
                    else -> values[firstIndex]
                }
            }
            mutableSecondGroupingData.value?.let { (secondIndex, values) ->
                groupLast = when (secondIndex) {
                    0 -> ""
                    values.lastIndex -> lastNameValue
                    else -> values[secondIndex]
                }
            }
            // The first name falls back to an empty string, while the last name and barcode may
            // stay null.
            val firstName = mutableFirstName.value ?: ""
            val lastName = mutableLastName.value
            val barcode = mutableBarcode.value
            val entity = NameListTagEntity(
                listId = id,
                firstNameTag = firstName,
                lastNameTag = lastName,
                firstNameGroup = groupFirst,
                lastNameGroup = groupLast,
                rawData = null,
                barcode = barcode,
                localChangeState = NameListTagEntity.LocalChangeState.ADDED.label
            )
            // rawData is built from the finished entity, so it is filled in after construction; it
            // stays null when the list has no mapper.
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
            entry = entity,
            nameListMapper = it,
            customData = getLabelValuePairs()?.toMap()
        )
    }

    override suspend fun persistTags(tags: List<NameListTagEntity>) {
        // The given tags are not stored here; this only shows the BARCODE_EXISTS warning.
        showWarning(ErrorReason.BARCODE_EXISTS)
    }
}
