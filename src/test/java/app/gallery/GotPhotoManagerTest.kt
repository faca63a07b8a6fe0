/*
 * Runs GotPhotoManager against GotPhotoStubServer over HTTP on a port the system picks. The server
 * starts before each test, and its base URL goes into the system properties used for the auth and
 * API base URLs. newManager therefore only works after startServer, and stopServer clears the
 * properties. All managers share one SharedPreferencesManager, which is how a later manager finds
 * the stored refresh token.
 */
package app.gallery

import app.di.NetworkModule
import gotphoto.GotPhotoStubServer
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_PASSWORD
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_USERNAME
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException

/**
 * GotPhotoManager against the photo-service stand-in on 127.0.0.1, wired as NetworkModule wires it
 * (base URLs from the photoservice.*.url properties).
 */
@RunWith(RobolectricTestRunner::class)
class GotPhotoManagerTest {

    /**
     * Port 0 lets the system choose a free port, and baseUrl reports it after start().
     */
    private val server = GotPhotoStubServer(requestedPort = 0)
    private val preferences = SharedPreferencesManager(RuntimeEnvironment.getApplication())

    @Before
    fun startServer() {
        server.start()
        System.setProperty("photoservice.api.url", server.baseUrl)
        System.setProperty("photoservice.auth.url", server.baseUrl)
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("photoservice.api.url")
        System.clearProperty("photoservice.auth.url")
    }

    private fun newManager(): GotPhotoManager {
        // The auth and API services get separate Retrofit instances that share this client and
        // converter.
        val client = NetworkModule.createHttpClient()
        val converter = NetworkModule.createConverterFactory()
        return GotPhotoManager(
            NetworkModule.createAuthService(NetworkModule.createAuthRetrofit(NetworkModule.getAuthBaseUrl(), client, converter)),
            NetworkModule.createApiService(NetworkModule.createRetrofit(NetworkModule.getApiBaseUrl(), client, converter)),
            preferences
        )
    }

    @Test
    fun goodCredentialsGiveASessionAndWrongOnesAnError() = runBlocking {
        val manager = newManager()

        val token = manager.authenticateTheUser(DEFAULT_USERNAME, DEFAULT_PASSWORD)

        // The returned token is the one the manager keeps in its session.
        assertEquals(token, manager.session?.accessToken)
        assertTrue(manager.isCurrentAuthTokenValid())

        // Cleared first, so assertNull below tests what the failed login leaves, not a session
        // left over from before.
        manager.clearSession()
        // A 401 surfaces as HttpException. The inner runBlocking is needed because assertThrows
        // takes a plain lambda, not a suspend one.
        val error = assertThrows(HttpException::class.java) {
            runBlocking { manager.authenticateTheUser(DEFAULT_USERNAME, "wrong") }
        }
        assertEquals(401, error.code())
        assertNull(manager.session)
    }

    @Test
    fun aLaterManagerRebuildsTheSessionFromTheStoredRefreshToken() = runBlocking {
        val token = newManager().authenticateTheUser(DEFAULT_USERNAME, DEFAULT_PASSWORD)
        // This manager holds no session in memory, only what the first one stored in the shared
        // preferences.
        val later = newManager()

        assertTrue(later.isCurrentAuthTokenValid())
        // A session rebuilt from the refresh token has no username and a new access token.
        assertNull(later.session?.username)
        assertTrue(later.session!!.accessToken != token)
        // The refresh token it used is spent; the new one was stored in its place.
        assertTrue(newManager().isCurrentAuthTokenValid())
    }

    @Test
    fun theJobListHasBothJobs() = runBlocking {
        val manager = newManager()
        val token = manager.authenticateTheUser(DEFAULT_USERNAME, DEFAULT_PASSWORD)

        val jobs = manager.getJobList(token)

        // Both jobs the server holds come back, in the order 101 then 102.
        assertEquals(listOf("101", "102"), jobs.map { it.id })
        assertEquals(listOf("Lindenschule spring 2024", "Kita Sonnenschein 2024"), jobs.map { it.name })
    }

    @Test
    fun theSubjectsOfAJobAreReturned() = runBlocking {
        val manager = newManager()
        val token = manager.authenticateTheUser(DEFAULT_USERNAME, DEFAULT_PASSWORD)

        val entries = manager.getJobSubjectsList(token, "101")

        assertEquals(listOf("Anna", "Ben", "Carla"), entries.map { it.subject["first_name"] })
        // Each entry carries its job, and job 102's subjects are kept apart from those of 101.
        assertTrue(entries.all { it.job.id == "101" })
        assertEquals(listOf("Dana"), manager.getJobSubjectsList(token, "102").map { it.subject["first_name"] })
    }

    @Test
    fun anUploadedSubjectGetsAPasswordInItsJob() = runBlocking {
        val manager = newManager()
        val token = manager.authenticateTheUser(DEFAULT_USERNAME, DEFAULT_PASSWORD)

        // The upload returns the id of the password created for the subject, and that id fetches
        // the entry back.
        val passwordId = manager.uploadToGotPhoto(token, "102", mapOf("first_name" to "Eva", "last_name" to "Lind"))
        val entry = manager.getPasswordDetailsFromGotPhoto(token, passwordId)

        assertEquals("Eva", entry.subject["first_name"])
        assertEquals("102", entry.job.id)
        // The new subject is listed after Dana, who was already in job 102.
        assertEquals(listOf("Dana", "Eva"), manager.getJobSubjectsList(token, "102").map { it.subject["first_name"] })
    }
}
