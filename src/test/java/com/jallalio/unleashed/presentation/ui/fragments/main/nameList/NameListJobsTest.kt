package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.camera.settings.ApplicationComponents
import app.gallery.NameListProjectImportExportManager
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.csvImport.CSVImportMapperViewModel
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.csvImport.CSVImportMapperViewModel.ImportMapperEntries
import entity.Camera
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/** J16 (locked from the start), J17 (CSV import through the column mapper, export). */
@RunWith(RobolectricTestRunner::class)
class NameListJobsTest {

    private val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents

    private fun idle() = repeat(20) { ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS); Thread.sleep(50) }

    private fun <T : Activity> open(type: Class<T>, intent: Intent): T =
        Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get().also { idle() }

    /** From the start: a saved unit, the splash, then the main screen forced to the name list (27). */
    private fun openNameList(): MainActivity {
        runBlocking { graph.unleashedLocalSource.save(Camera("AA:BB:CC:DD:EE:01", "U1", "Studio", enabled = true)) }
        val splash = open(SplashScreenActivity::class.java, Intent().putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, 27))
        return open(MainActivity::class.java, shadowOf(splash).nextStartedActivity)
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The column mapper of the name list, built as the app builds it, on [csv] with its columns picked. */
    private fun mapper(main: MainActivity, csv: String, vararg picks: Pair<ImportMapperEntries, Int>): CSVImportMapperViewModel {
        val file = File(app.filesDir, "class.csv").apply { writeText(csv) }
        val mapper = ViewModelProvider(main, graph.viewModelFactory(main.defaultViewModelProviderFactory))[CSVImportMapperViewModel::class.java]
        mapper.setSourceFileUri(Uri.fromFile(file))
        idle()
        picks.forEach { (entry, index) -> mapper.selectOption(entry); mapper.selectItemIndex(index) }
        return mapper
    }

    @Test
    fun theNameListStartsLockedAsTheLicenceServerUnlocksNothing() {
        val main = openNameList()
        assertTrue(texts(main.window.decorView).contains(main.getString(R.string.name_list_search_unavailable)))
    }

    @Test
    fun aCsvOfNamesIsImportedThroughTheMapperAndExportedAgain() {
        val mapper = mapper(
            openNameList(), "First;Last;Code\nAnn;Lee;A1\nBo;Kim;B2\n",
            ImportMapperEntries.FIRST_NAME to 1, ImportMapperEntries.LAST_NAME to 2, ImportMapperEntries.BARCODE to 4,
        )
        mapper.reset()
        idle()

        assertEquals(true, mapper.dialogSignal.value)
        val manager = graph.provide(NameListProjectImportExportManager::class.java, null) as NameListProjectImportExportManager
        val export = runBlocking { manager.exportProject(1L) }.readText()
        assertTrue(export, listOf("Ann", "Lee", "A1", "Bo", "Kim", "B2").all { it in export })
    }

    @Test
    fun anEmptyCsvClosesTheMapper() {
        assertEquals(false, mapper(openNameList(), "").dialogSignal.value)
    }

    @Test
    fun aRowWithoutACodeGetsTheMappersOwnMessageAndNothingIsImported() {
        val mapper = mapper(
            openNameList(), "First;Last;Code\nAnn;Lee;\n",
            ImportMapperEntries.FIRST_NAME to 1, ImportMapperEntries.BARCODE to 4,
        )
        mapper.reset()
        idle()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(R.string.IMPORT_ERROR_EMPTY_BARCODE_TITLE)))
        assertEquals(null, mapper.dialogSignal.value)
    }
}
