package com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.modifyTag.tagEdit

import androidx.lifecycle.viewModelScope
import app.csv2.MapperCsvParser
import app.device.decode.PhotoTagMapper
import app.devices.ResourceProvider
import app.gallery.GotPhotoManager
import app.gallery.NameListProjectImportExportManager
import app.gallery.NameListProjectRepository
import app.activity.ActivityProvider
import entity.NameListTagEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pelmeTra.BasePelmeTraViewModel.ScreenState
import projectedit.BaseTagModifyViewModel
import projectedit.BaseTagModifyViewModel.ErrorReason

class EditTagViewModel(
    activityProvider: ActivityProvider,
    nameListProjectRepository: NameListProjectRepository,
    nameListProjectImportExportManager: NameListProjectImportExportManager,
    gotPhotoManager: GotPhotoManager,
    resourcesManager: ResourceProvider
) : BaseTagModifyViewModel(
    activityProvider,
        nameListProjectRepository,
        nameListProjectImportExportManager,
        gotPhotoManager,
        resourcesManager
) {

    private var entity: NameListTagEntity? = null

    private suspend fun fillInfoFromTag() {
        // With no loaded tag, the fields and screen state are left unchanged.
        val pair = entity ?: return

        getMutableFirstName().value = pair.firstName

        pair.lastName?.let {
            getMutableLastName().value = it
        }

        pair.code?.let {
            getMutableBarcode().value = it
        }

        // Groupings are set up only when the tag's project was found.
        if (picker != null){
            setUpGroupings()
        }

        mutableUiState.value = ScreenState.MAIN_SCREEN
    }

    private suspend fun initializeEntity(
        nameListId: Long
    ) {
            //extracting the tag
            entity = getProjectRepository().getNameListById(
                nameListId
            )

            picker = (
                entity?.let { pair ->
                //extracting the project
                getProjectRepository().getProjectById(
                    pair.projectId
                )
            }
        )

        setSelectedTag(
            entity?.let { pair ->
                getProjectRepository().getNameListMapper(
                    pair.projectId
                )
            }
        )
    }

    override suspend fun persistTags(
        tags: List<NameListTagEntity>
    ) {

        val pair = entity

        // Only a collision whose single match is the tag being edited is allowed. Several matches,
        // a different tag, or no loaded tag shows the warning instead of saving.
        if (
            tags.size != 1
            || pair == null
            || tags.first().localVersion != pair.localVersion
        ) showWarning(ErrorReason.BARCODE_EXISTS)
        else {
            //there are collisions but they are about the originating entity, safe to move ahead
            returnResult(isBarcodeAvailable())
        }

    }

    override suspend fun isBarcodeAvailable(): Boolean = withContext(Dispatchers.IO) {
        val edit = entity

        //just in case
        if (edit == null) {return@withContext false}

        mutableUiState.postValue(ScreenState.LOADING)

        //extracing mapping tuble
        val tuple = getProjectRepository().getNameListMapper(
            edit.projectId
        )

        //a prepopulated text for both groupings in case a picker is disabled
        var firstGroupName: String? = null
        // If the picker has no value, an existing grouping column falls back to an empty name and
        // a missing column to null.
        if (tuple?.firstGroupingIndex != null) {
            firstGroupName = ""
        }
        var secondGroupName: String? = null
        if (tuple?.secondGroupingIndex != null) {
            secondGroupName = ""
        }

        //picker might be null, in which case we assume that it has been pre-initizalized with an actual value
        if (getMutableFirstGrouping().value != null) {
            // Index 0 checks first, so with a one-entry list index 0 never reaches the typed-text
            // branch. With ["", "A", "B", "Other"], index 1 saves "A" and index 3 saves the typed
            // text.
            firstGroupName =
                when (getMutableFirstGrouping().value!!.first) {
                    // Index 0 gives an empty name if the mapper defines the column, otherwise
                    // null.
                    0 -> {
                        tuple?.let {
                            if (it.firstGroupingIndex != null) ""
                            else null
                        }
                    }

                    // The last entry stands for free text, which is read from getFirstNameValue.
                    getMutableFirstGrouping().value!!.second.lastIndex -> {
                        //getting whatever is written it editText
                        getFirstNameValue()
                    }

                    else -> getMutableFirstGrouping().value!!.second[getMutableFirstGrouping().value!!.first]
                }
        }

        //picker might be null, in which case we assume that it has been pre-initizalized with an actual value
        if (getMutableSecondGroupingData().value != null) {
            // Same index rules as the first grouping, using the second grouping column.
            secondGroupName =
                when (getMutableSecondGroupingData().value!!.first) {
                    0 -> {
                        tuple?.let {
                            if (it.secondGroupingIndex != null) ""
                            else null
                        }
                    }

                    // The last entry takes the typed text from getLastNameValue.
                    getMutableSecondGroupingData().value!!.second.lastIndex -> {
                        getLastNameValue()
                    }

                    else -> getMutableSecondGroupingData().value!!.second[getMutableSecondGroupingData().value!!.first]
                }
        }

        //initializing actual data
        val firstName = getMutableFirstName().value ?: ""
        // Missing names are saved as empty strings, while the barcode may stay null.
        val lastName = getMutableLastName().value ?: ""
        val barcode = getMutableBarcode().value

        //we have finally got the group name
        val entityForTuple = edit.copy(
            firstName = firstName,
            lastName = lastName,
            firstGrouping = firstGroupName,
            secondGrouping = secondGroupName,
            code = barcode,
            syncFlag = NameListTagEntity.LocalChangeType.EDITED.label
        ).apply {
            // Keeps the saved row tied to the edited tag's id.
            localVersion = edit.localVersion
        }

        //placing the entity into adapted csv; a list without a mapper keeps its rawData
        if (tuple != null) entityForTuple.rawData = PhotoTagMapper.buildNameList(
            entityForTuple,
            tuple,
            getLabelValuePairs()?.toMap()
        )

        getProjectRepository().saveNameList(entityForTuple)

        return@withContext true
    }

    //grouping population
    override suspend fun loadFirstGrouping(): Pair<Int, List<String>>? {
        val pair = entity ?: return null

        //the first grouping column value of the edited tag
        return getAdjustedFirstGrouping(
            pair.projectId,
            pair.firstGrouping
        )
    }
    override suspend fun loadSecondGrouping(firstGroupColumnValue: String): Pair<Int, List<String>>? {
        val pair = entity ?: return null

        //the second grouping column value of the edited tag
        return getAdjustedSecondGrouping(
            pair.projectId,
            firstGroupColumnValue,
            pair.secondGrouping
        )
    }

    override suspend fun loadTagList(): List<Pair<String, String>> {
        val edit = entity ?: return emptyList()

        //extracting the nuple
        val mapper = getSelectedTag() ?: return emptyList()

        val labels = MapperCsvParser.getColumns(mapper)
        val values = getImportExportManager().getColumnNames(edit.rawData.orEmpty(), mapper.delimiter)

       // zip stops at the shorter list, so extra labels or values are dropped.
       return labels.zip(values)
    }

    //passing arguments
    fun passArguments(nameListId: Long) {
        //extracting the tag itself
        viewModelScope.launch(Dispatchers.Main) {
            // The entity, project and mapper must load first, because sync and field filling read
            // them.
            initializeEntity(nameListId)

            // A failed sync only warns. The fields are still filled from local data.
            if (!syncWithGotPhoto()) {
                showWarning(ErrorReason.FAILED_SYNC)
            }

            //populating fields with data from upating entity
            fillInfoFromTag()

            // The action stays disabled while a picker selection is pending.
            getMutableActionEnabled().value = !isPickerSelected()
        }
    }
}
