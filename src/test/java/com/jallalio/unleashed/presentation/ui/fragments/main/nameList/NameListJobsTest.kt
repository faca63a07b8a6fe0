package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import androidx.core.content.FileProvider
import app.camera.model.ListRow
import app.camera.model.NameListTagItem
import app.gallery.NameListProjectImportExportManager
import app.gallery.NameListProjectRepository
import app.manage.SavedUnitScreens
import app.namelist.BarcodeNameListFragment
import app.tags.AddTagFragment
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.csvImport.CSVImportMapperViewModel
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.csvImport.CSVImportMapperViewModel.ImportMapperEntries
import csvimport.CsvImportMapperFragment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import projectedit.BaseFormFragment
import projectedit.BaseTagModifyViewModel.EntryType
import tagedit.ui.EditTagFragment
import java.io.File

/**
 * The name list: locked from the start; a tapped tag sent to the saved stand-in unit as its barcode; CSV import through the
 * column mapper and its messages, JSON import, export; a tag added and edited. The jobs behind the
 * licence check start from the screen's view model, as its buttons would.
 */
class NameListJobsTest : SavedUnitScreens() {

    /** From the start: the saved stand-in unit, the splash, then the main screen forced to the name list (27). */
    private fun openNameList(): MainActivity { start(27); return main }

    private fun screen(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.activity_frame) as BarcodeNameListFragment

    private fun rows(screen: BarcodeNameListFragment): List<ListRow> = screen.viewModel.scrollPosition.value!!.first

    private val export get() = runBlocking {
        (graph.provide(NameListProjectImportExportManager::class.java, null) as NameListProjectImportExportManager).exportProject(1L)
    }.readText()

    /** The screen's view model imports [text] as [name], handed as the file picker hands it (a content URI with a display name). */
    private fun import(screen: BarcodeNameListFragment, name: String, text: String) {
        val file = File(app.filesDir, name).apply { writeText(text) }
        // FileProvider keeps the roots of its first use (an earlier test's folders) in a static cache.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        screen.viewModel.callImportProjectFromUri(FileProvider.getUriForFile(app, "com.jallalio.unleashed.fileprovider", file))
        idle()
    }

    /** A CSV through the column mapper the screen opens in its sub-screen frame, with [picks] made and done pressed. */
    private fun importCsv(screen: BarcodeNameListFragment, csv: String, vararg picks: Pair<ImportMapperEntries, Int>): CSVImportMapperViewModel {
        import(screen, "class.csv", csv)
        val mapper = (screen.childFragmentManager.fragments.last() as CsvImportMapperFragment).viewModel
        picks.forEach { (entry, index) -> mapper.selectOption(entry); mapper.selectItemIndex(index) }
        mapper.reset()
        idle()
        return mapper
    }

    private val names = "First;Last;Class;Code\nAnn;Lee;4B;A1\nBo;Kim;4B;B2\n"
    private val columns = arrayOf(ImportMapperEntries.FIRST_NAME to 1, ImportMapperEntries.LAST_NAME to 2, ImportMapperEntries.GROUP1 to 3, ImportMapperEntries.BARCODE to 5)

    /** The CSV of [names] imported and its project and class 4B opened: the screen lists its tags. */
    private fun openImportedProject(main: MainActivity = openNameList()): BarcodeNameListFragment {
        val screen = screen(main)
        importCsv(screen, names, *columns)
        repeat(2) { screen.viewModel.onNameListItemClicked(rows(screen).first()); idle() }
        return screen
    }

    /** Types [first] (and [code]) into the tag form in the screen's sub-screen frame and presses its done button. */
    private fun fillIn(screen: BarcodeNameListFragment, first: String, code: String? = null) {
        val form = screen.childFragmentManager.fragments.last() as BaseFormFragment<*, *>
        // One field at a time: the form takes a field's text once it rests for 500 ms.
        form.viewModel.entryTextChanged(EntryType.FIRST_NAME, first)
        idle()
        code?.let { form.viewModel.entryTextChanged(EntryType.BARCODE, it); idle() }
        form.dismissButton.performClick()
        idle()
    }

    @Test
    fun theNameListStartsLockedAsTheLicenceServerUnlocksNothing() {
        val main = openNameList()
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.name_list_search_unavailable)))
    }

    @Test
    fun aCsvOfNamesIsImportedThroughTheColumnMapperAndExportedAgain() {
        val screen = openImportedProject()
        assertEquals(listOf("A1", "B2"), rows(screen).map { it.code })
        assertTrue(export, listOf("Ann", "Lee", "A1", "Bo", "Kim", "B2").all { it in export })
    }

    @Test
    fun theColumnMapperNamesEachRowsFieldAboveItAndDoneHasItsWord() {
        val screen = screen(openNameList())
        import(screen, "regatta.csv", "Ticket;Surname;Given;Team;Seat\nT1;Okafor;Ngozi;Blue;3\n")
        val names = listOf(R.string.BARCODE, R.string.FIRST_NAME, R.string.LAST_NAME, R.string.group1, R.string.group2, R.string.import_mapper_project_name, R.string.done_string).map { app.getString(it) }
        val shown = texts((screen.childFragmentManager.fragments.last() as CsvImportMapperFragment).requireView())
        // The labels come in the layout's order, the first one ahead of its row.
        assertEquals(shown.toString(), names, shown.filter { it in names })
        assertEquals(names[0], shown.first())
    }

    @Test
    fun aRowWithoutACodeGetsTheMappersOwnMessageAndNothingIsImported() {
        val mapper = importCsv(screen(openNameList()), "First;Last;Code\nAnn;Lee;\n", ImportMapperEntries.FIRST_NAME to 1, ImportMapperEntries.BARCODE to 4)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.IMPORT_ERROR_EMPTY_BARCODE_TITLE)))
        assertEquals(null, mapper.dialogSignal.value)
    }

    private val json = """{"tag_folder":{"title":"School","list":[{"tag_folder":{"title":"4B","list":[{"tag":{"title":"Ann Lee","code":"A1"}}]}}]}}"""

    @Test
    fun aJsonListIsImportedWithItsFoldersAndExportedAgain() {
        val screen = screen(openNameList())
        import(screen, "class.entaggedlist", json)
        repeat(2) { screen.viewModel.onNameListItemClicked(rows(screen).first()); idle() }
        assertEquals(listOf("Ann Lee"), rows(screen).map { it.title })
        assertTrue(export, listOf("School", "4B", "Ann Lee", "A1").all { it in export })
    }

    @Test
    fun aTagIsAddedInTheOpenProject() {
        val screen = openImportedProject()
        screen.viewModel.onAddTagClicked()
        idle()
        assertTrue(screen.childFragmentManager.fragments.last() is AddTagFragment)
        fillIn(screen, "Cy", "C3")
        assertTrue(export, "Cy" in export && "C3" in export)
    }

    @Test
    fun aTagAddedInAFolderIsListedInIt() {
        val screen = openImportedProject()
        screen.viewModel.onAddTagClicked()
        idle()
        fillIn(screen, "Cy", "C3")
        assertEquals(listOf("A1", "B2", "C3"), rows(screen).mapNotNull { it.code }.sorted())
    }

    @Test
    fun aBrokenListFileGetsTheImportsErrorMessage() {
        import(screen(openNameList()), "broken.entaggedlist", "{\"tag_folder\": [")
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.barcode_name_list_view_model_value_could_not_open_project)))
    }

    @Test
    fun aTagIsEdited() {
        val screen = openImportedProject()
        screen.viewModel.onEditSelectedItem(rows(screen).take(1))
        idle()
        assertTrue(screen.childFragmentManager.fragments.last() is EditTagFragment)
        fillIn(screen, "Anna")
        assertTrue(export, "Anna" in export && "A1" in export)
    }

    @Test
    fun aListedTagWrittenBackWithANewFirstNameKeepsItsLastName() {
        val screen = openImportedProject()
        val row = rows(screen).first { it.code == "A1" } as NameListTagItem
        // The row's title is its label, with the last name in it.
        row.title = row.title.replace("Ann", "Anna")
        screen.viewModel.onNameListItemUpdated(row)
        idle()
        val entry = runBlocking { (graph.provide(NameListProjectRepository::class.java, null) as NameListProjectRepository).getNameListsByGroup(1L) }.single { it.code == "A1" }
        assertEquals("Anna" to "Lee", entry.firstName to entry.lastName)
    }

    @Test
    fun aTappedTagIsSentToTheStandInUnitAsABarcode() {
        val main = openNameList()
        val screen = openImportedProject(main)
        unit.written.clear()
        screen.viewModel.onNameListItemClicked(rows(screen).first { it.code == "A1" })
        // The barcode characteristic gets the code's length, the manual-send mode (0) and "A1" (after the GATT queue's earlier writes).
        val write = listOf<Byte>(2, 0, 'A'.code.toByte(), '1'.code.toByte())
        idleUntil { unit.written.any { it.second.toList() == write } }
        assertTrue(unit.written.map { it.second.toList() }.toString(), unit.written.any { it.second.toList() == write })
    }

    @Test
    fun aCsvWithoutAGroupingColumnListsItsNamesInTheProject() {
        val screen = screen(openNameList())
        importCsv(screen, "First;Last;Code\nAnn;Lee;A1\n", ImportMapperEntries.FIRST_NAME to 1, ImportMapperEntries.LAST_NAME to 2, ImportMapperEntries.BARCODE to 4)
        screen.viewModel.onNameListItemClicked(rows(screen).single())
        idle()
        assertEquals(listOf("A1"), rows(screen).map { it.code })
    }

    @Test
    fun aTagIsAddedToAJsonListThatHasNoColumnMapper() {
        val screen = screen(openNameList())
        import(screen, "class.entaggedlist", json)
        screen.viewModel.onNameListItemClicked(rows(screen).single())
        idle()
        screen.viewModel.onAddTagClicked()
        idle()
        fillIn(screen, "Cy", "C3")
        assertTrue(export, "Cy" in export && "C3" in export)
    }
}
