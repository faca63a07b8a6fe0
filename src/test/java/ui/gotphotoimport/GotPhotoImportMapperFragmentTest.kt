/*
 * Drives the import mapper through NameListHost. One test imports a job and reads back the stored
 * project and its name lists. The other opens the job's detail view and compares its labels with
 * string resources.
 */
package ui.gotphotoimport

import app.namelist.NameListHost
import app.ui.binding.ProjectDetailBinding
import com.jallalio.unleashed.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The import mapper names its fields and stores the chosen job's subjects as a name-list project. */
@RunWith(RobolectricTestRunner::class)
class GotPhotoImportMapperFragmentTest {

    private val host = NameListHost()

    /**
     * Each test gets its own host from the field initializer, and close runs after every test,
     * including failed ones.
     */
    @After
    fun close() = host.close()

    @Test
    fun theJobsSubjectsBecomeAProjectNamedAfterTheJob() = runBlocking {
        host.open().importJob("101")

        val project = host.projects.getProjectByName("101")!!
        assertEquals("Lindenschule spring 2024", project.title)
        // Name lists are looked up by the project's syncTimestamp, which ties them to the project;
        // the first names are compared in the order returned.
        assertEquals(listOf("Anna", "Ben", "Carla"), host.projects.getNameListsOf(project.syncTimestamp).map { it.firstName })
    }

    @Test
    fun eachRowAndTheNameFieldHaveTheirFieldsNameAndDoneHasItsWord() {
        val view = ProjectDetailBinding.bind(host.open().openJob("101").requireView())
        val labels = with(view) { listOf(captureProjectEditNameLabel, captureProjectPrimarySettingKey, captureProjectSecondarySettingKey, captureProjectTertiarySettingKey, captureProjectQuaternarySettingKey, captureProjectCancel) }
        val names = listOf(R.string.import_mapper_project_name, R.string.group1, R.string.group2, R.string.spare_subjects, R.string.sync_period, R.string.done_string)
        // The texts are compared position by position, so the label views and the string ids must
        // stay paired in the same order.
        assertEquals(names.map { host.app.getString(it) }, labels.map { it.text.toString() })
    }
}
