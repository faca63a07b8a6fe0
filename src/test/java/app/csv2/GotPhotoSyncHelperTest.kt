/*
 * Drives NameListHost end to end. It imports job 101 with periodic sync and inserts a name marked
 * ADDED under group 1a. It then authenticates through the view model and expects the photo service
 * to list the new subject afterwards.
 */
package app.csv2

import app.device.decode.PhotoTagMapper
import app.namelist.NameListHost
import entity.NameListTagEntity
import entity.NameListTagEntity.LocalChangeType
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The photo-service sync pushes local changes first: a name added under a group reaches the photo service. */
@RunWith(RobolectricTestRunner::class)
class GotPhotoSyncHelperTest {

    private val host = NameListHost()

    /**
     * Closes the host after each test so its state doesn't carry into the next.
     */
    @After
    fun close() = host.close()

    @Test
    fun aNameAddedUnderAGroupIsUploaded() = runBlocking {
        host.open().importJob("101", syncEvery30s = true)
        // The project's syncTimestamp is the id both the tag and the mapper lookup are keyed by.
        val id = host.projects.getProjectByName("101")!!.syncTimestamp
        val tag = NameListTagEntity(id, "Eva", "Lind", "1a", null, false, null, syncFlag = LocalChangeType.ADDED.label)
        tag.rawData = PhotoTagMapper.buildNameList(tag, host.projects.getNameListMapper(id)!!, null)
        host.projects.insertNameList(tag)

        host.viewModel.callAuthenticateUser(false)

        // The login gives a fresh token for reading the job's subjects as the service now has
        // them.
        assertTrue(host.photoService.getJobSubjectsList(host.logIn(), "101").any { it.subject["first_name"] == "Eva" })
    }
}
