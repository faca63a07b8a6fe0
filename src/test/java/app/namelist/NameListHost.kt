package app.namelist

import android.content.Intent
import androidx.fragment.app.Fragment
import app.camera.settings.ApplicationComponents
import app.gallery.GotPhotoManager
import app.gallery.NameListProjectRepository
import com.jallalio.unleashed.App
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.importMappers.gotPhotoImport.GotPhotoImportMapperViewModel.GotPhotoImportMapperEntries
import gotphoto.GotPhotoStubServer
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_PASSWORD
import gotphoto.GotPhotoStubServer.Companion.DEFAULT_USERNAME
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ui.gotphotoimport.GotPhotoImportMapperFragment
import java.util.concurrent.TimeUnit

/**
 * The name list (screen 27) in MainActivity over the real App, the photo-service stand-in on a free
 * port and the app's base URLs on it. The screen stays locked (the licence stand-in refuses); the
 * photo-service jobs go on from its view model, behind that check, in its sub-screen frame.
 */
class NameListHost {
    val server = GotPhotoStubServer(requestedPort = 0).start().also {
        System.setProperty("photoservice.api.url", it.baseUrl)
        System.setProperty("photoservice.auth.url", it.baseUrl)
    }
    val app get() = RuntimeEnvironment.getApplication() as App
    private val graph get() = app.generatedComponent() as ApplicationComponents
    val photoService get() = graph.provide(GotPhotoManager::class.java, null) as GotPhotoManager
    val projects get() = graph.provide(NameListProjectRepository::class.java, null) as NameListProjectRepository
    lateinit var screen: BarcodeNameListFragment
    val viewModel get() = screen.viewModel
    /** The screen in the name list's sub-screen frame. */
    val child: Fragment? get() = screen.childFragmentManager.fragments.lastOrNull()

    fun open(): NameListHost {
        graph.managerInitializer.initialize()
        repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) }
        val intent = Intent(app, MainActivity::class.java).putExtra(MainActivity.EXTRAS_FORCE_FRAGMENT, 27)
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        idleUntil { main.supportFragmentManager.findFragmentById(R.id.activity_frame) is BarcodeNameListFragment }
        screen = main.supportFragmentManager.findFragmentById(R.id.activity_frame) as? BarcodeNameListFragment ?: error("shown: " + main.supportFragmentManager.fragments.map { it.javaClass.name })
        return this
    }

    fun logIn(): String = runBlocking { photoService.authenticateTheUser(DEFAULT_USERNAME, DEFAULT_PASSWORD) }

    /** A job's subjects imported through the import mapper, optionally synced every 30 s. */
    fun importJob(jobId: String, syncEvery30s: Boolean = false) {
        val mapper = openJob(jobId)
        if (syncEvery30s) mapper.createViewModel().apply { selectOption(GotPhotoImportMapperEntries.SYNC_PERIOD); selectItemIndex(1) }
        mapper.dismissButton.performClick()
        idleUntil { child !is GotPhotoImportMapperFragment }
    }

    /** The import mapper for a job, as the job list opens it, with the job's name as its hint. */
    fun openJob(jobId: String): GotPhotoImportMapperFragment {
        viewModel.startGotPhotoImport(jobId, runBlocking { photoService.getJobSubjectsList(logIn(), jobId) })
        idleUntil { (child as? GotPhotoImportMapperFragment)?.createViewModel()?.hint?.value != null }
        return child as GotPhotoImportMapperFragment
    }

    fun idleUntil(done: () -> Boolean) {
        repeat(300) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (done()) return
            Thread.sleep(20)
        }
    }

    fun close() {
        server.stop()
        System.clearProperty("photoservice.api.url")
        System.clearProperty("photoservice.auth.url")
    }
}
