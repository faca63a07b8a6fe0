/*
 * Runs under Robolectric against a NameListHost that each test opens and that close() shuts after
 * every test. The first test imports job "102" with a 30 s sync, adds the subject Eva on the photo
 * service with the host's session, then calls callAuthenticateUser so the stored project holds
 * both its existing subject and Eva. The second test logs in, logs out, and waits for
 * ApiLoginFragment before it checks the token and the prefilled user name.
 */
package com.jallalio.unleashed.presentation.ui.fragments.main.nameList

import android.widget.EditText
import app.login.ApiLoginFragment
import app.namelist.NameListHost
import com.jallalio.unleashed.R
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_USERNAME
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The photo service from the name list's view model: the periodic sync of an imported job, and logging out. */
@RunWith(RobolectricTestRunner::class)
class PhotoServiceAccountTest {

    private val host = NameListHost()

    @After
    fun close() = host.close()

    @Test
    fun theSyncBringsASubjectAddedOnTheServiceIntoTheProject() = runBlocking {
        host.open().importJob("102", syncEvery30s = true)
        host.photoService.uploadToGotPhoto(host.logIn(), "102", mapOf("first_name" to "Eva", "last_name" to "Lind"))

        // The assertion that follows expects Eva straight after this call returns, so this call,
        // not the 30 s timer, is what brings the new subject in here.
        host.viewModel.callAuthenticateUser(false)

        val project = host.projects.getProjectByName("102")!!
        // Subjects are looked up by the project's syncTimestamp, and the expected order is the
        // existing subject Dana first, then Eva.
        assertEquals(listOf("Dana", "Eva"), host.projects.getNameListsOf(project.syncTimestamp).map { it.firstName })
    }

    @Test
    fun logOutEndsTheSessionAndOpensTheLoginWithTheUserName() {
        host.open().logIn()

        host.viewModel.logout()
        // The login fragment is built on the main looper, so the test idles it until the fragment
        // is the child; the last assertion needs that fragment's view.
        host.idleUntil { host.child is ApiLoginFragment }

        assertFalse(runBlocking { host.photoService.isCurrentAuthTokenValid() })
        assertEquals(DEFAULT_USERNAME, host.child!!.requireView().findViewById<EditText>(R.id.nameEdit).text.toString())
    }
}
