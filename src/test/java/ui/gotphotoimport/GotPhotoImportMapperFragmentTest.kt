package ui.gotphotoimport

import app.namelist.NameListHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J19: the import mapper stores the chosen job's subjects as a name-list project. */
@RunWith(RobolectricTestRunner::class)
class GotPhotoImportMapperFragmentTest {

    private val host = NameListHost()

    @After
    fun close() = host.close()

    @Test
    fun theJobsSubjectsBecomeAProjectNamedAfterTheJob() = runBlocking {
        host.open().importJob("101")

        val project = host.projects.getProjectByName("101")!!
        assertEquals("Lindenschule spring 2024", project.title)
        assertEquals(listOf("Anna", "Ben", "Carla"), host.projects.getNameListsOf(project.syncTimestamp).map { it.firstName })
    }
}
