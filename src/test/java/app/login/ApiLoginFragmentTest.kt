/*
 * Drives the account login screen through a NameListHost. Before each test, the host opens the
 * name list, asks its view model for the account login and waits until the login fragment is the
 * host's sub-screen child. submit fills in and sends the form. Each test then polls the host for
 * the outcome and checks the photo-service session: null after a refused login, holding the
 * username after an accepted one.
 */
package app.login

import android.widget.EditText
import android.widget.TextView
import app.namelist.NameListHost
import app.velrovik.VelroVikFragment
import com.jallalio.unleashed.R
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_PASSWORD
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_USERNAME
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The name list's "from account" opens the login screen; its form logs in. */
@RunWith(RobolectricTestRunner::class)
class ApiLoginFragmentTest {

    private val host = NameListHost()

    @Before
    fun open() {
        // open must come first, because viewModel reads the screen that open sets.
        host.open().viewModel.onFromAccountClicked()
        host.idleUntil { host.child is ApiLoginFragment }
    }

    @After
    fun close() = host.close()

    /**
     * Puts the stub server's default username in the name field and the password in the notes
     * field, then clicks submit; the returned fragment gives the test its status text.
     */
    private fun submit(password: String): ApiLoginFragment {
        val login = host.child as ApiLoginFragment
        login.requireView().findViewById<EditText>(R.id.nameEdit).setText(DEFAULT_USERNAME)
        login.requireView().findViewById<EditText>(R.id.inputNotesEdit).setText(password)
        login.requireView().findViewById<TextView>(R.id.submitButton).performClick()
        return login
    }

    @Test
    fun aWrongPasswordShowsTheCredentialsError() {
        val status = submit("wrong").requireView().findViewById<TextView>(R.id.statusText)
        // The status text starts empty, so any text means the login has answered.
        host.idleUntil { status.text.isNotEmpty() }

        assertEquals(host.app.getString(R.string.error_text_credentials), status.text.toString())
        assertNull(host.photoService.session)
    }

    @Test
    fun theRightPasswordOpensTheJobList() {
        submit(DEFAULT_PASSWORD)
        host.idleUntil { host.child is VelroVikFragment }

        assertTrue(host.child is VelroVikFragment)
        assertEquals(DEFAULT_USERNAME, host.photoService.session?.username)
    }
}
