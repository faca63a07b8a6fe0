/*
 * Keeps the state of a tag editing form (first name, last name, barcode and up to two grouping
 * pickers) in LiveData for a view, and leaves loading, saving and barcode checks to subclasses
 * through the abstract suspend methods. Text edits come in through entryTextChanged and are
 * debounced into the LiveData. reset waits for that pending job, checks the names and the barcode,
 * and then persists matching tags, shows a warning dialog, or finishes through returnResult, which
 * syncs with GotPhoto before sending the save flag. setUpGroupings reads the column titles of the
 * tag set through setSelectedTag and fills both pickers, and selectOption and selectItemIndex then
 * open and apply them.
 */
package projectedit


import com.jallalio.unleashed.R
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.camera.model.DialogDataHolder
import app.camera.model.DialogReason
import app.camera.settings.DensityUtils
import app.csv2.MapperCsvParser
import app.device.decode.PhotoTagMapper
import app.devices.ResourceProvider
import app.devices.SingleEventLiveData
import app.gallery.GotPhotoManager
import app.gallery.NameListProjectImportExportManager
import app.gallery.NameListProjectRepository
import entity.NameListMapper
import entity.NameListTagEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.logging.Logger
import pelmeTra.BasePelmeTraViewModel
import pelmeTra.BasePelmeTraViewModel.ListOption
import pelmeTra.BasePelmeTraViewModel.ScreenState
import app.activity.ActivityProvider

abstract class BaseTagModifyViewModel(
    activityProvider: ActivityProvider,
    private val projectRepository: NameListProjectRepository,
    private val importExportManager: NameListProjectImportExportManager,
    private val gotPhotoManager: GotPhotoManager,
    private val resourcesManager: ResourceProvider
) : BasePelmeTraViewModel(activityProvider) {
    /**
     * Mapper whose column indices and grouping titles drive setUpGroupings and
     * onAdditionalInfoTextClicked; while it is null, both grouping fields stay hidden.
     */
    private var selectedTag: NameListMapper? = null
    /**
     * Extra label/value pairs left after onAdditionalInfoTextClicked removes the form's own
     * columns; updateLabelValue does nothing while this is null.
     */
    private var labelValuePairs: List<Pair<String, String>>? = null

    /**
     * Pending debounced text update from entryTextChanged; reset polls until this is null so that
     * it reads the latest typed values.
     */
    private var lookupJob: Job? = null
    private val firstNameData = MutableLiveData<String>()
    private val lastNameData = MutableLiveData<String>()
    private val barcodeData = MutableLiveData<String>()

    /**
     * Holds the selected index paired with the option list; selectOption and selectItemIndex do
     * nothing for a grouping whose value is unset.
     */
    private val firstGroupingData: MutableLiveData<Pair<Int, List<String>>> = MutableLiveData()
    private val groupLabelText: MutableLiveData<String> = MutableLiveData()
    /**
     * Becomes true only when the last option of the first list is picked; nothing here sets it
     * back to false.
     */
    private val group1Selectable: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Column title stored by setUpGroupings; getAdjustedFirstGrouping dereferences it with !!, so
     * setUpGroupings has to run first.
     */
    private var firstGroupName: String? = null

    private val secondGroupingData: MutableLiveData<Pair<Int, List<String>>> = MutableLiveData()
    private val secondGroupLabelText: MutableLiveData<String> = MutableLiveData()
    private val group2Selectable: MutableLiveData<Boolean> = MutableLiveData(false)
    private var secondGroupName: String? = null


    private val firstGroupVisible = MutableLiveData(false)
    private val secondGroupVisible = MutableLiveData(false)

    private val actionEnabled = MutableLiveData(true)
    /**
     * Single-event stream of option/isSelected pairs that feeds the picker screen.
     */
    private val pickerItemsFlow = SingleEventLiveData<List<Pair<String, Boolean>>>()
    private val pickerMessage = MutableLiveData<String>()

    private val tagListData = MutableLiveData<List<Pair<String, String>>>()

    /**
     * Plain copies that only their setters change; nothing here keeps them in step with
     * firstNameData or lastNameData.
     */
    private var firstNameValue = ""
    private var lastNameValue = ""

    /**
     * Grouping that the open picker edits; selectOption sets it and selectItemIndex reads it.
     */
    private var pickedEntry: EntryType? = null

    override fun getAlternateOption(): ListOption = EntryType.GROUP2

    override fun getCurrentOption(): ListOption = EntryType.GROUP1

    /**
     * Maps each of the six ErrorReason values to dialog texts; any other DialogReason gives null.
     * Only CANCEL_CONFIRM and BARCODE_EXISTS offer a negative button.
     */
    override fun buildWarning(reason: DialogReason): DialogDataHolder? {
        return when (reason) {
            ErrorReason.CANCEL_CONFIRM -> DialogDataHolder(
                title = resourcesManager.getString(R.string.title_cancel_changes),
                reason = reason,
                message = resourcesManager.getString(R.string.warning_message_cancel_tag_modify),
                positiveBtnText = resourcesManager.getString(R.string.alternate_tags),
                negativeBtnString = resourcesManager.getString(R.string.cancel)
            )
            ErrorReason.EMPTY_BARCODE -> DialogDataHolder(
                title = resourcesManager.getString(R.string.warning_title_empty_barcode),
                reason = reason,
                message = resourcesManager.getString(R.string.warning_message_show_default_tags),
                positiveBtnText = resourcesManager.getString(R.string.button_ok)
            )
            // The negative button here leads onNegativeAction to save with whatever
            // isBarcodeAvailable reports at that moment.
            ErrorReason.BARCODE_EXISTS -> DialogDataHolder(
                title = resourcesManager.getString(R.string.warning_title_barcode_in_use),
                reason = reason,
                message = resourcesManager.getString(R.string.warning_message_barcode_in_use),
                positiveBtnText = resourcesManager.getString(R.string.alternate_tags),
                negativeBtnString = resourcesManager.getString(R.string.use_code),
            )
            ErrorReason.EMPTY_NAME -> DialogDataHolder(
                title = resourcesManager.getString(R.string.warning_title_empty_name),
                reason = reason,
                message = resourcesManager.getString(R.string.warning_message_empty_name),
                positiveBtnText = resourcesManager.getString(R.string.button_ok),
            )
            ErrorReason.FAILED_SYNC -> DialogDataHolder(
                title = null,
                reason = reason,
                message = resourcesManager.getString(R.string.sync_error),
                positiveBtnText = resourcesManager.getString(R.string.button_ok),
            )
            ErrorReason.ADD_TAG_NOT_AVAILABLE -> DialogDataHolder(
                title = null,
                reason = reason,
                message = resourcesManager.getString(R.string.warning_message_no_tags_selected),
                positiveBtnText = resourcesManager.getString(R.string.button_ok),
            )
            else -> null
        }
    }

    /**
     * Runs in a coroutine on Main because returnResult and isBarcodeAvailable suspend and
     * returnResult writes LiveData.
     */
    override fun onNegativeAction(dialogDataHolder: DialogDataHolder) {
        viewModelScope.launch(Dispatchers.Main) {
            when (dialogDataHolder.reason) {
                // Discarding sends false on the dialog signal without any GotPhoto sync.
                ErrorReason.CANCEL_CONFIRM -> returnResult(false)
                ErrorReason.BARCODE_EXISTS -> returnResult(isBarcodeAvailable())
                ErrorReason.EMPTY_BARCODE -> Unit
                else -> Unit
            }
        }
    }

    /**
     * Only ADD_TAG_NOT_AVAILABLE acts here, sending false on the dialog signal; the other reasons
     * only close the dialog.
     */
    override fun onPositiveAction(dialogDataHolder: DialogDataHolder) {
        when (dialogDataHolder.reason) {
            ErrorReason.CANCEL_CONFIRM -> Unit
            ErrorReason.BARCODE_EXISTS -> Unit
            ErrorReason.ADD_TAG_NOT_AVAILABLE -> {
                _dialogSignal.value = false
            }
            else -> Unit
        }
    }

    override fun onCancelAction(dialogDataHolder: DialogDataHolder) {
        when (dialogDataHolder.reason) {
            ErrorReason.ADD_TAG_NOT_AVAILABLE -> {
                _dialogSignal.value = false
            }
            else -> Unit
        }
    }

    fun getPickerItems(): SingleEventLiveData<List<Pair<String, Boolean>>> {
        return pickerItemsFlow
    }

    /**
     * Writes the picked index back into the grouping for pickedEntry and keeps its list. Example:
     * for first list [Alt, A, B, Default], picking 3 stores (3, list), sets group1Selectable, and
     * reloads the second grouping for "Default" when the tag has a second grouping column. The
     * screen returns to MAIN_SCREEN even when no picker entry is pending.
     */
    override fun selectItemIndex(index: Int) {
        pickedEntry?.let {
            val liveData: MutableLiveData<Pair<Int, List<String>>>? = when (it) {
                EntryType.GROUP1 -> firstGroupingData
                EntryType.GROUP2 -> secondGroupingData
                else -> null
            }
            liveData?.value?.let { pair ->
                val (_, list) = pair
                liveData.value = index to list

                // Index 0 never triggers a reload. getAdjustedFirstGrouping puts the alternate
                // title there when it was not already in the list.
                if (it == EntryType.GROUP1 && index != 0){
                    viewModelScope.launch(Dispatchers.Main) {
                        val selected = list[index]
                        // only tags with a second grouping column need it reloaded
                        if (selectedTag?.secondGroupingIndex == null) return@launch
                        // A null result from loadSecondGrouping hides the second field rather than
                        // clearing its old data.
                        loadSecondGrouping(selected)?.let { secondGroup ->
                            secondGroupVisible.value = true
                            secondGroupingData.value = secondGroup
                        } ?: run {
                            secondGroupVisible.value = false
                        }
                    }
                }

                if (index == list.lastIndex) {
                    val groupingLiveData = when (it) {
                        EntryType.GROUP1 -> group1Selectable
                        EntryType.GROUP2 -> group2Selectable
                        else -> null
                    }
                    groupingLiveData?.let { it.value = true }
                }
            }
        }

        mutableUiState.value = ScreenState.MAIN_SCREEN
    }

    fun getPickerMessage(): LiveData<String> {
        return pickerMessage
    }

    /**
     * Opens the picker for GROUP1 or GROUP2 with each option marked by string equality to the
     * selected one. Example: index 1 of [Alt, A, A] marks both "A" entries. Other entries leave
     * pickerData null and do nothing.
     */
    override fun selectOption(entry: ListOption) {
        val columnPair = selectedTag?.let { MapperCsvParser.getColumnPair(it) }
        val firstGroupTitle = columnPair?.first
        val secondGroupTitle = columnPair?.second
        val liveData: Pair<MutableLiveData<Pair<Int, List<String>>>?, String?> = when (entry) {
            EntryType.GROUP1 -> firstGroupingData to firstGroupTitle
            EntryType.GROUP2 -> secondGroupingData to secondGroupTitle
            else -> null to null
        }

        val (pickerData, label) = liveData

        pickerData?.value?.let {
            val (index, list) = it
            val labeledOptions = list.map { item -> item to (list[index] == item) }
            pickerItemsFlow.value = labeledOptions
            // The cast cannot fail here, because only GROUP1 and GROUP2 produce a non-null
            // pickerData.
            pickedEntry = entry as EntryType
            mutableUiState.value = ScreenState.PICKER

            // The message uses the column title only when selectedTag provides one.
            label?.let {
                val labelText = resourcesManager.getString(R.string.label_select_grouping, it)
                pickerMessage.value = labelText
            }
        }
    }

    /**
     * Without a first grouping column (or without a mapper, as for a JSON list) both fields are
     * hidden, and the second is never shown without the first.
     */
    protected suspend fun setUpGroupings(){
        val grouping = selectedTag?.let { MapperCsvParser.getColumnPair(it) } ?: (null to null)
        firstGroupName = grouping.first
        secondGroupName = grouping.second
        if (firstGroupName == null) {
            firstGroupVisible.value = false
            secondGroupVisible.value = false
            return
        }

        // A null first list hides the field, but the label text below is still set.
        val grouping1 = loadFirstGrouping()
        firstGroupVisible.value = grouping1 != null

        grouping1?.let { pair ->
            firstGroupingData.value = pair
        }
        groupLabelText.value = resourcesManager.getString(R.string.label_grouping_1, firstGroupName!!)

        if (secondGroupName == null) {
            secondGroupVisible.value = false
            return
        }

        // The second list is keyed on the currently selected first value. For example, (1, [Alt,
        // A, B]) gives "A".
        val selected = grouping1!!.let { it.second[it.first] }
        val grouping2 = loadSecondGrouping(selected)
        secondGroupVisible.value = grouping2 != null

        grouping2?.let { pair ->
            secondGroupingData.value = pair
        }

        secondGroupLabelText.value = resourcesManager.getString(R.string.label_grouping_2, secondGroupName!!)
    }

    fun getGroup1Selectable(): LiveData<Boolean> {
        return group1Selectable
    }

    fun getGroup2Selectable(): LiveData<Boolean> {
        return group2Selectable
    }

    /**
     * Checks in a fixed order. Blank first and last names warn EMPTY_NAME even if the barcode is
     * fine. A blank barcode with no picker warns EMPTY_BARCODE. A barcode that already matches
     * tags with no picker hands those tags to persistTags. Every other case saves with
     * isBarcodeAvailable.
     */
    override fun reset() {
        viewModelScope.launch(Dispatchers.Main) {
            // wait until a pending text change has been applied
            while (lookupJob != null) {
                // Polls every 100 ms on Main, so the debounced write can run in between.
                delay(100)
            }

            val barcode = barcodeData.value
            // The repository query runs before the name check, even when the name warning then
            // returns early.
            val tags = barcode?.let { projectRepository.getNameListsByQuery(it) }

            val firstName = firstNameData.value
            val lastName = lastNameData.value

            if (firstName.isNullOrBlank() && lastName.isNullOrBlank()) {
                showWarning(ErrorReason.EMPTY_NAME)
                return@launch
            }

            if (barcode.isNullOrBlank() && !isPickerSelected()) {
                showWarning(ErrorReason.EMPTY_BARCODE)
                return@launch
            } else if (!tags.isNullOrEmpty() && !isPickerSelected()) {
                persistTags(tags)
                return@launch
            }

            val available = isBarcodeAvailable()
            returnResult(available)
        }
    }

    /**
     * Example: a tag list of six pairs whose name and code indices are 0, 1 and 2, with null
     * groupings, loses entries 2, 1 and 0 in that order and leaves three pairs. These are
     * published through tagListData and also kept for updateLabelValue.
     */
    fun onAdditionalInfoTextClicked() {
        viewModelScope.launch(Dispatchers.Main) {
            val tag = selectedTag ?: return@launch
            val toMutableList = loadTagList().toMutableList()
            // remove from the highest index down so the remaining indices stay valid
            listOfNotNull(
                tag.firstNameIndex,
                tag.lastNameIndex,
                tag.codeIndex,
                tag.firstGroupingIndex,
                tag.secondGroupingIndex
            ).sortedDescending().forEach {
                toMutableList.removeAt(it)
            }
            setLabelValuePairs(toMutableList)
            tagListData.value = labelValuePairs!!
        }
    }

    fun getLabelValuePairsLiveData(): LiveData<List<Pair<String, String>>> {
        return tagListData
    }

    /**
     * Keeps drawing codes until the repository query for a code returns no name lists, then shows
     * that code in the barcode field.
     */
    fun onGenerateCode() {
        viewModelScope.launch(Dispatchers.Main) {
            var code = DensityUtils.randomCode(8)
            while (projectRepository.getNameListsByQuery(code).isNotEmpty()) {
                code = DensityUtils.randomCode(8)
            }
            barcodeData.value = code
        }
    }

    fun getFirstNameValue(): String {
        return firstNameValue
    }

    fun getLastNameValue(): String {
        return lastNameValue
    }

    /**
     * Handles the result of the tag modification dialog.
     * When saving, syncs with GotPhoto first; the dialog signal then carries the save flag.
     * @param save: Boolean
     */
    protected suspend fun returnResult(save: Boolean) {
        Logger.info("save tag changes $save")
        if (!save) {
            _dialogSignal.value = save
            return
        }
        val synced = syncWithGotPhoto()
        if (!synced) {
            // let the user know that the sync failed
            showWarning(ErrorReason.FAILED_SYNC)
        }
        // Also reached after a failed sync, so true is still sent while the FAILED_SYNC warning is
        // shown.
        _dialogSignal.value = save
    }

    /**
     * Returns true when there is nothing to sync (no picker selected or picker null) and false for
     * an invalid token. Any exception, including the NullPointerException from null credentials,
     * is logged and gives false. Otherwise it returns the manager's own result.
     */
    suspend fun syncWithGotPhoto(): Boolean {
        if (!isPickerSelected() || picker == null) return true

        if (!gotPhotoManager.isCurrentAuthTokenValid())
            return false

        // Copies the property into a local val so it can be used as non-null below.
        val picker = picker ?: return false

        return try {
            val credentials = gotPhotoManager.getSessionCredentials()

            importExportManager.syncWithGotPhoto(
                picker.externalProjectId,
                credentials!!.accessToken
            )
        } catch (e: Exception) {
            Logger.error(e)
            false
        }
    }


    /**
     * Closing the form first asks for confirmation through the CANCEL_CONFIRM dialog.
     */
    override fun hideDialog() {
        showWarning(ErrorReason.CANCEL_CONFIRM)
    }

    /**
     * Builds the values of the first grouping field.
     * The alternate title is put first unless it is already present, the default title last,
     * and empty values are dropped. Returns the index of [firstGrouping] (0 if missing) with the list.
     */
    protected suspend fun getAdjustedFirstGrouping(id: Long, firstGrouping: String?):
            Pair<Int, List<String>> {
        val alternateValue =
            PhotoTagMapper.formatAltGroupTitle(resourcesManager, firstGroupName!!)
        val defaultValue =
            PhotoTagMapper.formatGroupTitle(resourcesManager, firstGroupName!!)

        // Example: groupings [null, "A", "B"], alternate "X" and default "Y" give [X, A, B, Y]. A
        // firstGrouping of "B" returns (2, list), and a missing value returns (0, list).
        val grouping = projectRepository.getFirstGroupings(id)
            ?.filterNotNull() ?: emptyList()

        val mutableListOf = grouping.toMutableList().apply {
            if (!contains(alternateValue))
                add(0, alternateValue)
            add(defaultValue)
        }

        // remove blank values
        val filtered = mutableListOf.filter { it.isNotEmpty() }

        val indexOf = filtered.indexOf(firstGrouping)

        return (if (indexOf == -1) 0 else indexOf) to filtered
    }

    /**
     * Builds the values of the second grouping field for the given first grouping.
     * The alternate title is put first unless it is already present, the default title last,
     * and empty values are dropped. Returns the index of [secondGrouping] (0 if missing) with the list.
     */
    protected suspend fun getAdjustedSecondGrouping(
        id: Long, firstGrouping: String, secondGrouping: String?
    ): Pair<Int, List<String>> {
        // Shows the second field as a side effect before loading; setUpGroupings then overwrites
        // this with whether its loader returned a list.
        secondGroupVisible.value = true

        val alternateValue = PhotoTagMapper.formatAltGroupTitle(resourcesManager, secondGroupName!!)

        val defaultValue = PhotoTagMapper.formatGroupTitle(resourcesManager, secondGroupName!!)

        // Only second groupings that belong to the given first grouping value are returned.
        val groupings = projectRepository.getSecondGroupings(id, firstGrouping)

        val grouping = groupings?.filterNotNull() ?: emptyList()

        val tags = grouping.toMutableList().apply {
            if (!contains(alternateValue))
                add(0, alternateValue)
            add(defaultValue)
        }

        // remove blank values
        val filtered = tags.filter { it.isNotEmpty() }

        val indexOf = filtered.indexOf(secondGrouping)

        return (if (indexOf == -1) 0 else indexOf) to filtered
    }

    /**
     * Each call cancels the previous job, so only the last input within the 500 ms window is
     * written. viewModelScope runs on the main thread, which LiveData writes require. The finally
     * block clears lookupJob whether the write ran or the job was cancelled.
     */
    fun entryTextChanged(entry: EntryType, input: String) {
        lookupJob?.cancel()
        lookupJob = viewModelScope.launch {
            try {
                // debounce the text input
                delay(500)
                when (entry) {
                    EntryType.FIRST_NAME -> {
                        // Writing only on change spares observers a repeated emission of the same
                        // text.
                        if (firstNameData.value != input) firstNameData.value = input
                    }
                    EntryType.LAST_NAME -> {
                        if (lastNameData.value != input) lastNameData.value = input
                    }
                    EntryType.BARCODE -> {
                        if (barcodeData.value != input) barcodeData.value = input
                    }
                    else -> null
                }
            } finally {
                lookupJob = null
            }
        }
    }

    fun getGroupLabelText(): LiveData<String> {
        return groupLabelText
    }

    fun getFirstNameData(): LiveData<String> {
        return firstNameData
    }

    fun getLastNameData(): LiveData<String> {
        return lastNameData
    }

    fun getBarcodeLiveData(): LiveData<String> {
        return barcodeData
    }

    fun getSecondGroupingData(): LiveData<Pair<Int, List<String>>> {
        return secondGroupingData
    }

    fun getSecondGroupLabelText(): LiveData<String> {
        return secondGroupLabelText
    }

    fun getFirstGroupVisible(): LiveData<Boolean> {
        return firstGroupVisible
    }

    fun getFirstGroupingData(): LiveData<Pair<Int, List<String>>> {
        return firstGroupingData
    }

    fun getActionEnabled(): MutableLiveData<Boolean> {
        return actionEnabled
    }

    fun getSecondGroupVisible(): LiveData<Boolean> {
        return secondGroupVisible
    }

    /**
     * Builds a new list in which every pair with this label gets the new value; an unknown label
     * leaves the content unchanged. tagListData is not updated here.
     */
    fun updateLabelValue(labelValuePair: Pair<String, String>) {
        val (label, value) = labelValuePair
        labelValuePairs = labelValuePairs?.toMutableList()?.also { list ->
            for (i in list.indices) {
                if (list[i].first == label) {
                    if (list[i].second != value) {
                        list[i] = label to value
                    }
                }
            }
        }
    }

    /**
     * These protected accessors give subclasses the same private state and LiveData that the
     * public getters expose read-only.
     */
    protected fun setSelectedTag(value: NameListMapper?) {
        selectedTag = value
    }

    protected fun getMutableSecondGroupingData(): MutableLiveData<Pair<Int, List<String>>> {
        return secondGroupingData
    }

    fun setFirstNameValue(value: String) {
        firstNameValue = value
    }

    protected fun getImportExportManager(): NameListProjectImportExportManager {
        return importExportManager
    }

    protected fun getMutableActionEnabled(): MutableLiveData<Boolean> {
        return actionEnabled
    }

    protected fun getMutableFirstGrouping(): MutableLiveData<Pair<Int, List<String>>> {
        return firstGroupingData
    }

    protected fun getMutableFirstName(): MutableLiveData<String> {
        return firstNameData
    }

    protected fun getMutableLastName(): MutableLiveData<String> {
        return lastNameData
    }

    fun setLastNameValue(value: String) {
        lastNameValue = value
    }

    protected fun getProjectRepository(): NameListProjectRepository {
        return projectRepository
    }

    protected fun getMutableBarcode(): MutableLiveData<String> {
        return barcodeData
    }

    protected fun getMutableSecondGroupVisible(): MutableLiveData<Boolean> {
        return secondGroupVisible
    }

    protected fun getSelectedTag(): NameListMapper? {
        return selectedTag
    }

    protected fun getMutableTagList(): MutableLiveData<List<Pair<String, String>>> {
        return tagListData
    }

    protected fun getLabelValuePairs(): List<Pair<String, String>>? {
        return labelValuePairs
    }

    protected fun setLabelValuePairs(labelValuePairs: List<Pair<String, String>>?) {
        this.labelValuePairs = labelValuePairs
    }

    /**
     * A job set here also makes reset wait until lookupJob is cleared.
     */
    fun setLookupJob(lookupJob: Job?) {
        this.lookupJob = lookupJob
    }

    fun getLookupJob(): Job? {
        return lookupJob
    }

    /**
     * Its result becomes the save flag in reset and onNegativeAction.
     */
    abstract suspend fun isBarcodeAvailable(): Boolean

    /**
     * reset calls this with the tags that already match the entered barcode when no picker is
     * selected.
     */
    abstract suspend fun persistTags(tags: List<NameListTagEntity>)

    /**
     * Returning null hides the first grouping field.
     */
    abstract suspend fun loadFirstGrouping(): Pair<Int, List<String>>?

    abstract suspend fun loadSecondGrouping(selected: String): Pair<Int, List<String>>?
    abstract suspend fun loadTagList(): List<Pair<String, String>>

    /**
     * Dialog reasons that buildWarning turns into dialogs and that the action callbacks react to.
     */
    enum class ErrorReason : DialogReason {
        CANCEL_CONFIRM,
        EMPTY_NAME,
        EMPTY_BARCODE,
        BARCODE_EXISTS,
        FAILED_SYNC,
        ADD_TAG_NOT_AVAILABLE
    }

    /**
     * Each entry carries a string resource exposed as optionId. GROUP1 and GROUP2 open pickers,
     * and the other entries are the text fields passed to entryTextChanged.
     */
    enum class EntryType(private val map: Int) : ListOption {
        FIRST_NAME(R.string.label_first_name),
        LAST_NAME(R.string.label_last_name),
        BARCODE(R.string.credential_barcode),
        GROUP1(R.string.label_grouping_1),
        GROUP2(R.string.label_grouping_2);

        override val optionId: Int get() {
            return map
        }
    }
}
