/*
 * Maps the columns of a CSV file onto first name, last name, barcode and two group fields, then
 * imports the rows as a name list project. passArguments reads the header row on a background
 * coroutine, guesses the separator and appends the column names to each field's option list.
 * selectOption and selectItemIndex let the user pick one option per field and republish the chosen
 * labels. reset turns those picks into column indices, checks that a name and a barcode are
 * chosen, builds the project and NameListMapper, parses the whole file into tags, and then either
 * calls runImport or raises a warning dialog. The dialog handlers reuse the project, mapper and
 * tags that reset keeps in fields, so reset must run before them and passArguments must finish
 * before reset.
 */
package com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.csvImport

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.jallalio.unleashed.R
import app.gallery.FileManager
import app.gallery.NameListProjectImportExportManager
import app.gallery.NameListProjectRepository
import app.camera.model.DialogDataHolder
import app.camera.model.DialogReason
import entity.NameListMapper
import entity.NameListProjectEntity
import entity.NameListTagEntity
import app.csv2.EntaggedListFiles
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.Logger
import pelmeTra.BasePelmeTraViewModel
import app.activity.ActivityProvider
import app.devices.ResourceProvider
import app.camera.settings.DensityUtils
import app.namelist2.NameListViewModel

class CSVImportMapperViewModel(
    nameListProjectRepository: NameListProjectRepository,
    resourcesManager: ResourceProvider,
    activityProvider: ActivityProvider,
    private val nameListFileHelper: EntaggedListFiles,
    private val fileManager: FileManager,
    private val nameListProjectImportExportManager: NameListProjectImportExportManager
) : NameListViewModel(nameListProjectRepository, resourcesManager, activityProvider) {

    /**
     * Built by reset and kept so that a later dialog answer can run the import without rebuilding
     * it.
     */
    private var project: NameListProjectEntity? = null
    /**
     * Built by reset. generateTagsFromUri dereferences it with !!, so it must be set before tags
     * are generated.
     */
    private var mapper: NameListMapper? = null

    /**
     * Set only at the end of passArguments. buildProject and loadProject read it, so they throw if
     * they run before that point.
     */
    private lateinit var fileName: String
    /**
     * Raw header line of the CSV. It feeds the column names, the separator guess and the mapper's
     * stored header.
     */
    private var columnsRow: String? = null
    private var fileUri: Uri? = null
    /**
     * Tags prepared by reset, kept for the dialog handlers that import anyway.
     */
    private var nameEntries: List<NameListTagEntity>? = null
    /**
     * Makes the empty-rows warning appear at most once for the life of this view model.
     */
    private var emptyRowsWarned = false

    /**
     * Index 0 of every name and group field means unused. Column names are appended after it, so
     * column i sits at index i + 1.
     */
    private val nameValues: List<String>
            = listOf(resourcesManager.getString(R.string.FIELD_NOT_USED))

    /**
     * The barcode field has two fixed options before the columns: index 0 is unused and index 1
     * generates codes. Column i therefore sits at index i + 2.
     */
    private val barcodeValues: List<String> = with(resourcesManager){
        listOf(
            getString(R.string.FIELD_NOT_USED),
            getString(R.string.CSV_HEADER)
        )
    }

    /**
     * Stays a comma until passArguments detects the separator from the header row.
     */
    private var separator: Char = ','
    private val separators: List<Char> = listOf(',', ';', ':', '\t')

    // Picks the candidate separator that occurs most often in the header row.
    private fun detectSeparator(value: String?): Char =
        separators.associateWith { separator ->
            value?.count { it == separator } ?: 0
        }.maxByOrNull { it.value }!!.key

    /**
     * The five fields the user maps. Each exposes its string resource as its option id.
     */
    enum class ImportMapperEntries(private val resId: Int) : BasePelmeTraViewModel.ListOption {
        FIRST_NAME(R.string.FIRST_NAME),
        LAST_NAME(R.string.LAST_NAME),
        BARCODE(R.string.BARCODE),
        GROUP1(R.string.group_title1),
        GROUP2(R.string.group_title2);

        override val optionId: Int get() = resId
    }

    /**
     * Warnings raised by validation in reset and by hideDialog. buildWarning builds the dialog for
     * each one.
     */
    enum class WarningReason : DialogReason {
        CANCEL_CONFIRM,
        EMPTY_FIRST_LAST_NAME,
        EMPTY_BARCODE,
        EMPTY_FIRST_LAST_NAME_ROW,
        EMPTY_BARCODE_ROW,
        NOT_UNIQUE_BARCODE,
        EMPTY_ROWS
    }

    /**
     * Every field starts at index 0, which means unused. passArguments later replaces the list
     * with copies that carry the column names.
     */
    private var selectionEntries = listOf(
        BasePelmeTraViewModel.DataHolder(
            ImportMapperEntries.FIRST_NAME,
            0,
            nameValues
        ),
        BasePelmeTraViewModel.DataHolder(
            ImportMapperEntries.LAST_NAME,
            0,
            nameValues
        ),
        BasePelmeTraViewModel.DataHolder(
            ImportMapperEntries.BARCODE,
            0,
            barcodeValues
        ),
        BasePelmeTraViewModel.DataHolder(
            ImportMapperEntries.GROUP1,
            0,
            nameValues
        ),
        BasePelmeTraViewModel.DataHolder(
            ImportMapperEntries.GROUP2,
            0,
            nameValues
        )
    )

    override val entries: List<BasePelmeTraViewModel.DataHolder> get() = selectionEntries

    // The bases expose these as properties; this class reads them through accessor functions.
    // @JvmName keeps each function apart from the property's own getter.
    @JvmName("entryList")
    private fun getEntries() = entries

    @JvmName("resourcesRef")
    private fun getResourcesManagerRef() = resourcesManagerRef

    @JvmName("uiStateRef")
    private fun getMutableUiState() = mutableUiState

    @JvmName("dialogSignalRef")
    private fun getMutableDialogSignal() = _dialogSignal

    @JvmName("repositoryRef")
    private fun getRepository() = repository

    private fun buildMapper(hasHeaders: Boolean, indexMap: Map<ImportMapperEntries, Int?>): NameListMapper {
        val rawData = if (hasHeaders)
            // When codes are generated, a quoted Code header is appended so that the stored header
            // has one more column, matching the code appended to every row.
            columnsRow + separator + "\"Code\"" else
            columnsRow

        // With generated codes, the barcode column is the appended one. Its index is the option
        // count minus the two fixed options, which equals the number of CSV columns. For example,
        // 3 columns give 5 options, so the index is 3, the new fourth column. The value falls back
        // to 0 if no barcode entry exists.
        val barcodeIndex = if (hasHeaders)
            getEntries()
                .find { it.entry == ImportMapperEntries.BARCODE }
                ?.values
                ?.let { it.size - 2 }
                ?: 0
        else
            indexMap[ImportMapperEntries.BARCODE]

        return NameListMapper(
            -1L,
            indexMap[ImportMapperEntries.FIRST_NAME],
            indexMap[ImportMapperEntries.LAST_NAME],
            indexMap[ImportMapperEntries.GROUP1],
            indexMap[ImportMapperEntries.GROUP2],
            getEntryName(ImportMapperEntries.GROUP1),
            getEntryName(ImportMapperEntries.GROUP2),
            barcodeIndex,
            rawData,
            NameListMapper.MapperType.CSV.format,
            separator
        )
    }

    /**
     * The display name falls back to the file name when text is null.
     */
    private fun buildProject(): NameListProjectEntity =
        NameListProjectEntity(
            NameListProjectEntity.ProjectOrigin.ImportedOrigin.CsvImportOrigin.label,
            fileName,
            text ?: fileName
        )

    /**
     * Reads the whole file and parses it with the current mapper. Returns the tags and whether the
     * parser met empty rows.
     */
    private suspend fun generateTagsFromUri(
        fileUri: Uri,
        hasHeaders: Boolean
    ): Pair<List<NameListTagEntity>, Boolean> =
        fileManager.bufferedReaderFromUri(fileUri) { reader ->
            val rawData = reader.readText()
            val uniqueCodes = mutableListOf<String>()

            val (tags, containsEmptyRows) = nameListProjectImportExportManager
                .getNameListEntitiesFromCsv(
                    -1,
                    mapper!!,
                    rawData,
                    hasHeaders
                )

            val newTags = mutableListOf<NameListTagEntity>()
            tags.forEach { tag ->
                val newTag = if (hasHeaders) {
                    // With generated codes, each row gets a fresh random code, written both to its
                    // code and to its raw line, quoted after the mapper's delimiter.
                    generateUniqueCode(uniqueCodes).let {
                        tag.copy(
                            code = it,
                            rawData = tag.rawData + mapper!!.delimiter + "\"$it\""
                        )
                    }
                } else
                    tag
                newTags += newTag
            }
            newTags to containsEmptyRows
        }

    /**
     * Draws random codes of CODE_LENGTH characters until one is not in uniqueCodes.
     */
    private fun generateUniqueCode(uniqueCodes: List<String>): String {
        var code = DensityUtils.randomCode(CODE_LENGTH)
        while (uniqueCodes.any { it == code }) {
            code = DensityUtils.randomCode(CODE_LENGTH)
        }
        return code
    }

    /**
     * Returns null for any reason outside WarningReason, so the base class can handle the others.
     */
    override fun buildWarning(reason: DialogReason): DialogDataHolder? =
        when (reason) {
            WarningReason.CANCEL_CONFIRM ->
                DialogDataHolder(
                    getResourcesManagerRef().getString(R.string.CANCEL_CONFIRMATION_TITLE),
                    reason,
                    getResourcesManagerRef().getString(R.string.CANCEL_CONFIRMATION_TEXT),
                    getResourcesManagerRef().getString(R.string.YES),
                    getResourcesManagerRef().getString(R.string.NO)
                )
            WarningReason.EMPTY_FIRST_LAST_NAME ->
                DialogDataHolder(
                    getResourcesManagerRef().getString(R.string.IMPORT_ERROR_TITLE),
                    reason,
                    getResourcesManagerRef().getString(R.string.FIRST_OR_LAST_NAME_REQUIRED),
                    getResourcesManagerRef().getString(R.string.OK)
                )
            WarningReason.EMPTY_BARCODE ->
                DialogDataHolder(
                    getResourcesManagerRef().getString(R.string.BARCODE_REQUIRED),
                    reason,
                    getResourcesManagerRef().getFormattedString(R.string.COLUMN_IS_REQUIRED_WARNING, getResourcesManagerRef().getString(R.string.BARCODE_COLUMN)),
                    getResourcesManagerRef().getString(R.string.OK)
                )
            WarningReason.EMPTY_FIRST_LAST_NAME_ROW ->
                DialogDataHolder(
                    getResourcesManagerRef().getString(R.string.IMPORT_ERROR_EMPTY_BOTH_NAME_TITLE),
                    reason,
                    getResourcesManagerRef().getString(R.string.FIRST_AND_LAST_NAME_EMPTY),
                    getResourcesManagerRef().getString(R.string.OK)
                )
            WarningReason.EMPTY_BARCODE_ROW ->
                DialogDataHolder(
                    getResourcesManagerRef().getString(R.string.IMPORT_ERROR_EMPTY_BARCODE_TITLE),
                    reason,
                    getResourcesManagerRef().getFormattedString(R.string.BARCODE_FIELD_EMPTY, getResourcesManagerRef().getString(R.string.BARCODE_COLUMN)),
                    getResourcesManagerRef().getString(R.string.OK)
                )
            // The second button is the one that continues. onNegativeAction handles it by
            // importing despite duplicate codes.
            WarningReason.NOT_UNIQUE_BARCODE ->
                DialogDataHolder(
                    getResourcesManagerRef().getString(R.string.CSV_IMPORT_ERROR_NOT_UNIQUE_BARCODE),
                    reason,
                    getResourcesManagerRef().getFormattedString(R.string.CSV_BARCODES_NOT_UNIQUE, getResourcesManagerRef().getString(R.string.BARCODE_COLUMN)),
                    getResourcesManagerRef().getString(R.string.YES),
                    getResourcesManagerRef().getString(R.string.CONTINUE_ANYWAY)
                )
            WarningReason.EMPTY_ROWS ->
                DialogDataHolder(
                    getResourcesManagerRef().getString(R.string.IMPORT_ERROR_EMPTY_ROWS_TITLE),
                    reason,
                    getResourcesManagerRef().getString(R.string.CSV_IMPORT_HAS_EMPTY_LINES),
                    getResourcesManagerRef().getString(R.string.OK)
                )
            else -> null
        }

    override fun getAlternateOption(): BasePelmeTraViewModel.ListOption = ImportMapperEntries.GROUP2

    override fun getCurrentOption(): BasePelmeTraViewModel.ListOption = ImportMapperEntries.GROUP1

    /**
     * Closing the screen first asks the user to confirm instead of closing at once.
     */
    override fun hideDialog() {
        showWarning(WarningReason.CANCEL_CONFIRM)
    }

    private val selectedEntry: MutableLiveData<BasePelmeTraViewModel.DataHolder> = MutableLiveData()

    /**
     * Pairs each field with the label of its selected option. At construction every label is the
     * unused text, because all indices are 0.
     */
    private val mutableEntryValues =
        MutableLiveData(
            getEntries()
                .map { pair -> pair.entry as ImportMapperEntries to pair.values[pair.selectedIndex] }
        )

    fun getSelectedEntry(): MutableLiveData<BasePelmeTraViewModel.DataHolder> = selectedEntry

    fun getEntryValues(): LiveData<List<Pair<ImportMapperEntries, String>>> = mutableEntryValues

    /**
     * The entry open in the picker, with its values and current index.
     */
    val sourceOptions: LiveData<BasePelmeTraViewModel.DataHolder> get() = selectedEntry

    /**
     * Each field with the option or column currently chosen for it.
     */
    val columnTitles: LiveData<List<Pair<ImportMapperEntries, String>>> get() = getEntryValues()

    private val mutableFileUri = MutableLiveData<Uri>()

    /**
     * Uri of the file in the projects directory that the imported list is kept under, set once
     * the CSV header has been read.
     */
    val projectFileUri: LiveData<Uri> get() = mutableFileUri

    @JvmName("fileUriRef")
    private fun getMutableFileUri() = mutableFileUri

    /**
     * Turns the user's picks into a mapper and imports the file, or stops at the first failed
     * check with a warning.
     */
    override fun reset() {
        val indexMap = mutableMapOf<ImportMapperEntries, Int?>()
        var hasHeaders = false

        // Converts each selected index into a column index. For a header of Name,Surname,Id,
        // picking Surname (index 2) for last name gives column 1, and picking Id (index 4) for the
        // barcode gives 4 - 2 = 2.
        getEntries()
            .forEach { optionState ->
                val index = if (optionState.entry == ImportMapperEntries.BARCODE) {
                    when (optionState.selectedIndex) {
                        0 -> NO_VALUE

                        // Second barcode option: codes are generated and appended as a new column.
                        1 -> {
                            hasHeaders = true
                            HEADERS
                        }

                        else ->
                            optionState.selectedIndex - 2
                    }
                } else {
                    if (optionState.selectedIndex == 0)
                        NO_VALUE
                    else
                        optionState.selectedIndex - 1
                }
                indexMap[optionState.entry as ImportMapperEntries] = index
            }

        // At least one of the two name fields must be mapped. Neither group field is checked.
        if (indexMap[ImportMapperEntries.FIRST_NAME] == NO_VALUE
            && indexMap[ImportMapperEntries.LAST_NAME] == NO_VALUE
        ) {
            showWarning(WarningReason.EMPTY_FIRST_LAST_NAME)
            return
        }

        // HEADERS is not NO_VALUE, so choosing generated codes passes this check.
        if (indexMap[ImportMapperEntries.BARCODE] == NO_VALUE) {
            showWarning(WarningReason.EMPTY_BARCODE)
            return
        }

        // Runs on the IO dispatcher, so LiveData is updated with postValue rather than setValue.
        viewModelScope.launch(Dispatchers.IO) {
            getMutableUiState().postValue(BasePelmeTraViewModel.ScreenState.LOADING)

            project = buildProject()
            mapper = buildMapper(hasHeaders, indexMap)

            // A local copy lets the null check smart-cast the field, which another coroutine could
            // change.
            val fileUri = fileUri
            if (fileUri == null) {
                getMutableUiState().postValue(BasePelmeTraViewModel.ScreenState.MAIN_SCREEN)
                return@launch
            }

            val (newNameEntries, containsEmptyRows) = try {
                generateTagsFromUri(fileUri, hasHeaders)
            } catch (ex: FileNotFoundException) {
                Logger.error("File not found $ex")
                getMutableDialogSignal().postValue(false)
                return@launch
            }

            var proceedWithTags = true
            var emptyBarcodeRow = false
            var emptyFirstLastNameRows = false

            // Scans each row once. The when takes only the first matching case, so a row with a
            // blank code is never checked for blank names. A row with both names blank gets its
            // code as its last name, and those changed rows are what the dialog handlers later
            // import.
            nameEntries = newNameEntries.map { entry ->
                var newEntry = entry
                when {
                    newEntry.code.isNullOrBlank() -> emptyBarcodeRow = true
                    newEntry.firstName.isNullOrBlank() && newEntry.lastName.isNullOrBlank() -> {
                        emptyFirstLastNameRows = true
                        newEntry = newEntry.copy(lastName = newEntry.code)
                    }
                }
                newEntry
            }

            // The empty-rows warning does not stop the import. It only notifies, then the checks
            // below still run.
            if (containsEmptyRows && !emptyRowsWarned) {
                showWarning(WarningReason.EMPTY_ROWS)
                emptyRowsWarned = true
            }

            when {
                emptyBarcodeRow -> {
                    proceedWithTags = false
                    showWarning(WarningReason.EMPTY_BARCODE_ROW)
                }

                emptyFirstLastNameRows -> {
                    proceedWithTags = false
                    showWarning(WarningReason.EMPTY_FIRST_LAST_NAME_ROW)
                }

                else -> {
                    // Codes A, B, A give 2 distinct codes against 3 rows, so the duplicate warning
                    // is shown.
                    val distinctCodes = nameEntries?.distinctBy { it.code }
                    if (distinctCodes?.size != nameEntries?.size) {
                        proceedWithTags = false
                        showWarning(WarningReason.NOT_UNIQUE_BARCODE)
                    }
                }
            }

            // runImport runs only when every check passed. Otherwise a dialog answer may trigger
            // it later.
            if (proceedWithTags) {
                runImport(project, mapper, nameEntries)
                getMutableDialogSignal().postValue(true)
            }
            getMutableUiState().postValue(BasePelmeTraViewModel.ScreenState.MAIN_SCREEN)
        }
    }

    /**
     * Looks the project up by file name, so passArguments must already have set fileName.
     */
    override suspend fun loadProject(): NameListProjectEntity? = getRepository().getProjectByName(fileName)

    /**
     * Prepares the mapping screen for a file. Every step runs on a background coroutine, so the
     * results arrive through LiveData.
     */
    fun passArguments(
        fileUri: Uri
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // The URI is stored before reading, so reset can use it later.
            this@CSVImportMapperViewModel.fileUri = fileUri

            // Only the header line is read here. A missing file posts false on the dialog signal
            // and stops.
            columnsRow = try {
                nameListProjectImportExportManager.getColumnsRow(fileUri)
            } catch (ex: FileNotFoundException) {
                Logger.error("File not found $ex")
                getMutableDialogSignal().postValue(false)
                return@launch
            }

            // A file without a header row has no columns to map, so the mapper closes as it does
            // for a missing file.
            val columnsRow = columnsRow?.takeIf { it.isNotBlank() } ?: run {
                Logger.error("No header row in $fileUri")
                getMutableDialogSignal().postValue(false)
                return@launch
            }

            // The header row alone decides the separator for parsing the rest of the file.
            separator = detectSeparator(columnsRow)
            val columnNames = nameListProjectImportExportManager.getColumnNames(columnsRow, separator).toMutableList()
            // Column names go after the fixed options of each field. This is why reset subtracts 1
            // for names and groups and 2 for the barcode.
            setEntries(
                getEntries().map {
                    it.copy(values = it.values + columnNames)
                }
            )

            // Republishes the labels, because the option lists have just been replaced.
            mutableEntryValues.postValue(
                getEntries()
                    .map { pair -> pair.entry as ImportMapperEntries to pair.values[pair.selectedIndex] })

            // The file name is taken from the URI, with a fixed fallback when the file manager
            // returns null.
            fileName = fileManager.getFileName(fileUri) ?: "UNKNOWN_FILE_NAME"
            // Publishes the URI of the file that nameListFileHelper gives for this file name.
            getMutableFileUri().postValue(Uri.fromFile(nameListFileHelper.getEntaggedListFile(fileName)))
        }
    }

    /**
     * Reads the header row of the CSV at [fileUri] and offers its columns for every field.
     */
    fun setSourceFileUri(fileUri: Uri) = passArguments(fileUri)

    /**
     * Opens the picker for one field. first throws if the option is not among the entries.
     */
    override fun selectOption(entry: BasePelmeTraViewModel.ListOption) {
        selectedEntry.value = getEntries().first { it.entry == entry }
        getMutableUiState().value = BasePelmeTraViewModel.ScreenState.PICKER
    }

    protected fun setEntries(entries: List<BasePelmeTraViewModel.DataHolder>) { selectionEntries = entries }

    /**
     * Dismissing the blank-names warning still imports, using the rows whose last name was filled
     * from their code.
     */
    override fun onCancelAction(dialogDataHolder: DialogDataHolder) {
        when (dialogDataHolder.reason) {
            WarningReason.EMPTY_FIRST_LAST_NAME_ROW -> {
                viewModelScope.launch {
                    runImport(project, mapper, nameEntries)
                    getMutableDialogSignal().postValue(true)
                }
            }
        }
    }
    /**
     * The negative button of the duplicate-code warning is the continue-anyway option, so it
     * imports the tags as they are.
     */
    override fun onNegativeAction(dialogDataHolder: DialogDataHolder) {
        when (dialogDataHolder.reason) {
            // Posts false on the same dialog signal that read failures use.
            WarningReason.CANCEL_CONFIRM ->
                getMutableDialogSignal().postValue(false)
            WarningReason.NOT_UNIQUE_BARCODE -> {
                viewModelScope.launch {
                    runImport(project, mapper, nameEntries)
                    getMutableDialogSignal().postValue(true)
                }
            }
        }
    }

    /**
     * Accepting the blank-names warning imports, just as dismissing it does. No other positive
     * answer is handled here.
     */
    override fun onPositiveAction(dialogDataHolder: DialogDataHolder) {
        when (dialogDataHolder.reason) {
            WarningReason.EMPTY_FIRST_LAST_NAME_ROW -> {
                viewModelScope.launch {
                    runImport(project, mapper, nameEntries)
                    getMutableDialogSignal().postValue(true)
                }
            }
        }
    }

    /**
     * Stores the picked index on the field open in the picker, returns to the main screen and
     * republishes the labels.
     */
    override fun selectItemIndex(index: Int) {
        setEntries(
            getEntries()
                .map {
                    // DataHolder is compared by equality, so only the entry equal to the one
                    // opened in the picker is changed.
                    if (it == selectedEntry.value) {
                        it.copy(selectedIndex = index)
                    } else it
                }
        )
        getMutableUiState().value = BasePelmeTraViewModel.ScreenState.MAIN_SCREEN
        mutableEntryValues.value = getEntries()
            .map { pair -> pair.entry as ImportMapperEntries to pair.values[pair.selectedIndex] }
    }

    companion object {
        /**
         * A null column index marks a field that is not used.
         */
        private val NO_VALUE: Int? = null
        /**
         * Marks the barcode choice that generates codes into a new column.
         */
        private const val HEADERS = -2
        /**
         * Length of each generated barcode.
         */
        private const val CODE_LENGTH = 8
    }
}
