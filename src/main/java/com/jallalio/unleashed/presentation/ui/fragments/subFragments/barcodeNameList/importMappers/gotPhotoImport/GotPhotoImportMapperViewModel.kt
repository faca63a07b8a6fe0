/*
 * Turns a GotPhoto job's subject list into a name list project import, letting the user pick two
 * grouping columns, a spare-subject count and a sync interval. passArguments must run first: it
 * stores the job id and subjects, builds the project held in picker, and rebuilds the four option
 * entries from the job's header columns with defaults. selectOption opens the picker for one
 * entry, and selectItemIndex stores the chosen index, returns to the main screen and refreshes the
 * labels. reset then builds the mapper from the grouping choices, converts the subjects plus
 * generated spares into entities, runs the import, syncs with GotPhoto and posts true to
 * _dialogSignal.
 */
package com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.gotPhotoImport

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallalio.unleashed.R
import com.jallalio.unleashed.data.gotPhotoApi.response.GotPhotoJobSubjectsListResponse
import app.camera.model.DialogDataHolder
import app.camera.model.DialogReason as DialogReasonType
import entity.NameListMapper
import entity.NameListProjectEntity
import entity.NameListTagEntity
import app.csv2.GotPhotoCsvMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.Logger
import app.gallery.GotPhotoManager
import app.gallery.NameListProjectImportExportManager
import app.gallery.NameListProjectRepository
import pelmeTra.BasePelmeTraViewModel.ListOption
import pelmeTra.BasePelmeTraViewModel.ScreenState
import pelmeTra.BasePelmeTraViewModel.DataHolder
import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.device.decode.PhotoTagMapper
import app.namelist2.NameListViewModel

class GotPhotoImportMapperViewModel(
    nameListProjectRepository: NameListProjectRepository,
    resourcesManager: ResourceProvider,
    activityProvider: ActivityProvider,
    private val gotPhotoManager: GotPhotoManager,
    private val nameListProjectImportExportManager: NameListProjectImportExportManager,
    private val nameListGotPhotoImportHelper: GotPhotoCsvMapper
) : NameListViewModel(nameListProjectRepository, resourcesManager, activityProvider) {

    companion object

    /**
     * Set by passArguments and used by loadProject to look up the project by name; null until
     * then.
     */
    private var jobId: String? = null
    /**
     * Built in reset before any entity is created; createSpareEntries dereferences it with !!, so
     * it must be set first.
     */
    private var mapper: NameListMapper? = null
    private var entities: List<NameListTagEntity>? = null

    /**
     * Holds the job's subjects; maxSpareNumber, buildFilter and loadEntities throw
     * UninitializedPropertyAccessException if they run before passArguments assigns it.
     */
    private lateinit var subjectsList: List<GotPhotoJobSubjectsListResponse>
    private val groupOptions = listOf(
        resourcesManager.getString(R.string.name_list_entry_none)
    )
    /**
     * Kept as strings for display and parsed with toInt in createSpareEntries, so "20" means
     * twenty spare subjects.
     */
    private val spareCounts = listOf("0", "5", "10", "20", "50", "100")
    /**
     * Maps each label to an interval in seconds. mapOf keeps insertion order, so the index of a
     * label in syncPeriodLabels matches the index stored in the SYNC_PERIOD entry, and index 0
     * always gives 0.
     */
    private val syncPeriodOptions = mapOf(
        resourcesManager.getString(R.string.reset) to 0,
        resourcesManager.getString(R.string.every, "30s") to 30,
        resourcesManager.getString(R.string.every, "1m") to 60,
        resourcesManager.getString(R.string.every, "2m") to 120,
        resourcesManager.getString(R.string.every, "5m") to 300,
        resourcesManager.getString(R.string.every, "10m") to 600
    )
    /**
     * Every entry starts at index 0, and the grouping entries offer only the none option until
     * passArguments appends the header columns.
     */
    private var selectionStates: List<DataHolder> = listOf(
        DataHolder(GotPhotoImportMapperEntries.GROUP1, 0, groupOptions),
        DataHolder(GotPhotoImportMapperEntries.GROUP2, 0, groupOptions),
        DataHolder(GotPhotoImportMapperEntries.SPARE_SUBJECTS, 0, spareCounts),
        DataHolder(
            GotPhotoImportMapperEntries.SYNC_PERIOD,
            0,
            syncPeriodOptions.keys.toList()
        )
    )
    /**
     * currently picked entry
     */
    val selection: MutableLiveData<DataHolder> = MutableLiveData()
    override val entries: List<DataHolder>
        get() = selectionStates

    /**
     * each entry (group1, group2...) and its current selection
     */
    private val labelsData = MutableLiveData<List<Pair<ListOption, String>>>(entries.map { it.entry to it.values[it.selectedIndex] })
    val labels: LiveData<List<Pair<ListOption, String>>> get() = labelsData

    /**
     * optionId returns the title string resource of each entry.
     */
    enum class GotPhotoImportMapperEntries(private val titleResId: Int) : ListOption {
        GROUP1(R.string.group1),
        GROUP2(R.string.group2),
        SPARE_SUBJECTS(R.string.spare_subjects),
        SYNC_PERIOD(R.string.sync_period);

        override val optionId: Int
            get() = titleResId
    }

    enum class DialogReason : DialogReasonType {
        CANCEL_CONFIRM
    }

    override fun getCurrentOption(): ListOption = GotPhotoImportMapperEntries.GROUP1
    override fun getAlternateOption(): ListOption = GotPhotoImportMapperEntries.GROUP2

    // Number taken from the existing "Spare N" subjects of the job
    private fun maxSpareNumber(): Int? {
        // Subjects with no string first_name are skipped by mapNotNull.
        val list = subjectsList.mapNotNull { it.subject["first_name"] as String? }
        // matches needs the whole name to fit, so "Spare 3b" or "Spare" alone are left out.
        val spares = list.filter { it.matches(Regex("Spare ([0-9]+)")) }
        // toIntOrNull drops digit runs too large for an Int instead of throwing.
        val numbers = spares.mapNotNull { it.substring("Spare ".length).toIntOrNull() }
        // This returns the largest matching number, whatever the list order. For
        // "Spare 3", "Spare 9", "Spare 7" it gives 9, and null when nothing matches.
        return numbers.maxOrNull()
    }

    private fun createSpareEntries(): List<NameListTagEntity> {
        // Numbering continues after the existing spares. With highest "Spare 4" and a count of 3, it
        // creates Spare 5, Spare 6 and Spare 7.
        val maxSpareNumber = maxSpareNumber() ?: 0
        val entry = entries.first { it.entry == GotPhotoImportMapperEntries.SPARE_SUBJECTS }
        val result = mutableListOf<NameListTagEntity>()
        val count = entry.values[entry.selectedIndex].toInt()
        if (count > 0) {
            repeat(count) { i ->
                val entity = NameListTagEntity(
                    projectId = -1,
                    firstName = "Spare ${i + maxSpareNumber + 1}",
                    lastName = "",
                    firstGrouping = "",
                    secondGrouping = "",
                    isDone = false,
                    code = null,
                    rawData = null,
                    barcodeUri = null,
                    tagPasswordId = null,
                    tagSubjectId = null,
                    syncFlag = NameListTagEntity.LocalChangeType.ADDED.label
                )

                // Relies on mapper having been set by reset before this is called.
                entity.rawData = PhotoTagMapper.buildNameList(entity, mapper!!, null)
                result += entity
            }
        }
        return result
    }

    private suspend fun loadEntities(): List<NameListTagEntity> {
        // With no mapper, or when the manager returns null, no entities are produced.
        val currentMapper = mapper ?: return emptyList()
        val csv = subjectsList
        return nameListProjectImportExportManager.toNameListEntities(csv, currentMapper) ?: emptyList()
    }

    /**
     * Passes the names chosen for GROUP1 and GROUP2, lowercased, as the grouping columns for the
     * mapper.
     */
    private fun buildFilter(): NameListMapper {
        return nameListGotPhotoImportHelper.createMapper(
            -1,
            subjectsList,
            getEntryName(GotPhotoImportMapperEntries.GROUP1)?.lowercase(),
            getEntryName(GotPhotoImportMapperEntries.GROUP2)?.lowercase()
        )
    }

    protected fun updateEntries(list: List<DataHolder>) {
        selectionStates = list
    }

    /**
     * True only while the picker is open on the spare subjects entry.
     */
    fun isSpareSubjectsSelected(): Boolean {
        if (uiStateLive.value == ScreenState.PICKER) {
            return selection.value?.entry == GotPhotoImportMapperEntries.SPARE_SUBJECTS
        }
        return false
    }

    fun passArguments(jobId: String, subjectsList: List<GotPhotoJobSubjectsListResponse>) {
        viewModelScope.launch(Dispatchers.IO) {
            this@GotPhotoImportMapperViewModel.jobId = jobId
            this@GotPhotoImportMapperViewModel.subjectsList = subjectsList
            picker = nameListProjectImportExportManager.buildNameListProject(subjectsList, jobId, 0)
            _hint.postValue(subjectsList.firstOrNull()?.job?.name)
            val headers = nameListGotPhotoImportHelper.getHeaderColumns(subjectsList)
            val result = entries.map { entry ->
                val (choices, defValue) = when (entry.entry as GotPhotoImportMapperEntries) {
                    // The grouping choices are the none option followed by the job's headers: with
                    // headers "group", "teacher", "class", GROUP1 gets None, Group, Teacher, Class
                    // and starts at index 1, while GROUP2 starts at index 2.
                    GotPhotoImportMapperEntries.GROUP1 -> (entry.values + headers) to "group"
                    GotPhotoImportMapperEntries.GROUP2 -> (entry.values + headers) to "teacher"
                    GotPhotoImportMapperEntries.SPARE_SUBJECTS -> entry.values to spareCounts.first()
                    GotPhotoImportMapperEntries.SYNC_PERIOD -> entry.values to syncPeriodLabels().first()
                }
                val firstUpperCasedChoices = choices.map { choice ->
                    choice.replaceFirstChar { char -> char.uppercase() }
                }
                // Both the default and the choices get their first letter uppercased before
                // indexOf, so a "group" header matches the "Group" choice; a job without that
                // column starts on the first choice.
                val upperCaseDefault = defValue.replaceFirstChar { char -> char.uppercase() }
                entry.copy(
                    values = firstUpperCasedChoices,
                    selectedIndex = firstUpperCasedChoices.indexOf(upperCaseDefault).coerceAtLeast(0)
                )
            }
            updateEntries(result)
            // Labels are rebuilt from the new entries so the screen shows the defaults picked
            // above.
            labelsData.postValue(entries.map { it.entry to it.values[it.selectedIndex] })
        }
    }

    private fun syncPeriodLabels() = syncPeriodOptions.keys.toList()

    suspend fun syncWithGotPhoto(): Boolean {
        // Nothing to sync counts as success; only an invalid token or a failing sync returns
        // false.
        if (!isPickerSelected() || picker == null) return true
        if (!gotPhotoManager.isCurrentAuthTokenValid()) return false
        val currentProject = picker ?: return false
        try {
            nameListProjectImportExportManager.syncWithGotPhoto(
                currentProject.externalProjectId,
                gotPhotoManager.session!!.accessToken
            )
        } catch (e: Exception) {
            // Any exception from the sync is logged and reported as false rather than rethrown.
            Logger.d(e)
            return false
        }
        return true
    }

    override fun reset() {
        viewModelScope.launch {
            mutableUiState.postValue(ScreenState.LOADING)
            val projectName =
                text.isNullOrEmpty() == false || entries.first { it.entry == GotPhotoImportMapperEntries.SYNC_PERIOD }.selectedIndex > 0
            val project =
                if (!projectName) this@GotPhotoImportMapperViewModel.picker
                else this@GotPhotoImportMapperViewModel.picker!!.copy(
                    title = text.takeUnless { it.isNullOrEmpty() } ?: this@GotPhotoImportMapperViewModel.picker!!.title,
                    gotPhotoSyncInterval = syncPeriodOptions[syncPeriodLabels()[entries.first { it.entry == GotPhotoImportMapperEntries.SYNC_PERIOD }.selectedIndex]]!!
                )

            // Order matters: mapper is needed by both loadEntities and createSpareEntries on the
            // next line.
            mapper = buildFilter()
            entities = loadEntities() + createSpareEntries()
            runImport(project, mapper, entities)
            syncWithGotPhoto()
            _dialogSignal.postValue(true)
        }
    }

    override fun buildWarning(reason: DialogReasonType): DialogDataHolder? {
        if (reason == DialogReason.CANCEL_CONFIRM) {
            return DialogDataHolder(
                message = resourcesManagerRef.getString(R.string.loose_changes_alert),
                reason = reason,
                positiveBtnText = resourcesManagerRef.getString(R.string.yes),
                negativeBtnString = resourcesManagerRef.getString(R.string.cancel_button)
            )
        }
        return null
    }

    override fun onCancelAction(dialogDataHolder: DialogDataHolder) {}

    override fun onPositiveAction(dialogDataHolder: DialogDataHolder) {}

    /**
     * Only the negative button of the cancel confirmation posts false to _dialogSignal; the
     * positive and cancel actions do nothing here.
     */
    override fun onNegativeAction(dialogDataHolder: DialogDataHolder) {
        if (dialogDataHolder.reason == DialogReason.CANCEL_CONFIRM) {
            _dialogSignal.postValue(false)
        }
    }

    /**
     * The selected entry is found by equality with selection.value, so only that entry's index
     * changes.
     */
    override fun selectItemIndex(index: Int) {
        updateEntries(entries.map { entry ->
            if (entry == selection.value) entry.copy(
                selectedIndex = index
            ) else entry
        })
        mutableUiState.value = ScreenState.MAIN_SCREEN
        labelsData.value = selectionStates.map { it.entry to it.values[it.selectedIndex] }
    }

    override fun selectOption(entry: ListOption) {
        // Throws NoSuchElementException if the option is not among the entries.
        selection.value = entries.first { it.entry == entry }
        mutableUiState.value = ScreenState.PICKER
    }

    override suspend fun loadProject(): NameListProjectEntity? {
        // Returns null while passArguments has not yet set jobId.
        return jobId?.let { repository.getProjectByName(it) }
    }
}
