package app.gallery2

import android.content.Intent
import android.net.Uri
import app.camera.model.ActionItem
import app.camera.model.GalleryImageUiItem
import app.gallery.NotificationManager2
import app.manage.SavedUnitScreens
import app.settings2.MessageSeverity
import app.settings2.UserError
import app.standin.StandInCard
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode.GalleryModeViewModel.ViewState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Screen 30 (gallery) and its full-screen view on the stand-in unit, from the start. */
class GalleryTest : SavedUnitScreens(serial = 10042) { // a unit with the gallery
    private val model get() = (shown as GalleryModeFragment).viewModel
    private val state get() = model.getUiStateLiveData().value
    private val card = StandInCard(unit, mutableMapOf(7 to "IMG_0007.JPG", 9 to "IMG_0009.JPG"))

    private fun images(): List<GalleryImageUiItem> = (state as? ViewState.CameraRows)?.rows?.values
        ?.flatMap { rows -> rows.flatMap { row -> row.map { it.first } } }?.filterIsInstance<GalleryImageUiItem>() ?: emptyList()

    /** Short looper steps until done, or ~40 s. */
    private fun until(done: () -> Boolean) = repeat(800) {
        if (!done()) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(30) }
    }

    /** The gallery from the start with a camera on the unit; it lists the card's thumbnails. */
    private fun openGallery(): List<GalleryImageUiItem> {
        // Animations off, as the phone's setting gives: the grid's endless ones would run every frame.
        android.provider.Settings.Global.putFloat(app.contentResolver, android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        start(30)
        card.attach()
        until { images().size == 2 && images().none { it.isQueued } }
        return images()
    }

    @Test
    fun galleryListsTheUnitsImagesAndDeletesOneOnTheUnit() {
        val listed = openGallery()
        assertEquals(setOf("IMG_0007.JPG", "IMG_0009.JPG"), listed.map { it.name }.toSet())
        assertTrue(listed.none { it.isQueued }) // fetched thumbnails are no longer shown as queued
        assertArrayEquals(card.bytes(7, 1), listed.single { it.name == "IMG_0007.JPG" }.thumbnailFile!!.readBytes())

        val doomed = listed.single { it.name == "IMG_0009.JPG" }
        val delete = model.getFullScreenIconForImage(doomed).filterIsInstance<ActionItem.ButtonItem.DeleteItem>().single()
        model.onDropdownMenuItemSelected(doomed, delete.deleteOptions.single { it.codedValue == 98 })
        until { ShadowDialog.getLatestDialog() != null }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1).performClick()
        until { images().size == 1 }
        assertEquals(setOf(7), card.files.keys)
        assertEquals(listOf("IMG_0007.JPG"), images().map { it.name })
    }

    @Test
    fun anImageDownloadsOpensFullScreenAndIsShared() {
        // A device keeps Pictures under the external storage the FileProvider shares; Robolectric serves them from two folders.
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath())
        val image = openGallery().single { it.name == "IMG_0007.JPG" }
        model.onImageClicked(image)
        until { state is ViewState.ImageList }
        val shownImage = (state as ViewState.ImageList).imageList.single { it.name == "IMG_0007.JPG" }
        model.setCurrentPage((state as ViewState.ImageList).index) // the pager settles on the image

        // The screen's medium-size button (the card offers sizes 1 to 3).
        val medium = model.getFullScreenIconForImage(shownImage).filterIsInstance<ActionItem.ButtonItem.DownloadItem.DownloadMarshmallow>().single()
        model.onGalleryModeFullScreenIconClicked(shownImage, medium)
        until { (state as? ViewState.ImageList)?.imageList?.any { 2 in it.downloadedSizes } == true }
        val downloaded = (state as ViewState.ImageList).imageList.single { it.name == "IMG_0007.JPG" }
        assertEquals(listOf(1, 2), downloaded.downloadedSizes)
        // the full screen shows the medium file, which holds the card's bytes
        assertArrayEquals(card.bytes(7, 2), downloaded.bestQualityFile!!.readBytes())

        model.onGalleryModeFullScreenIconClicked(downloaded, ActionItem.ButtonItem.ShareItem)
        var chooser: Intent? = null
        until { chooser = chooser ?: shadowOf(main).nextStartedActivity; chooser != null }
        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(downloaded.bestQualityFile!!.name, shared.lastPathSegment)
    }

    @Test
    fun aSyncMessageShownAgainWithoutADurationOutlivesTheFirstOnesTimer() {
        // The gallery shows a unit's disconnect for 5 s under the AppState origin, which its later app-state messages reuse.
        val messages = NotificationManager2()
        val error = UserError("Disconnected", MessageSeverity.Error)
        messages.showUserError(null, "AppState", error, 50)
        messages.showUserError(null, "AppState", error.copy(userString = "Sync paused"))
        Thread.sleep(300)
        assertEquals(listOf("Sync paused"), messages.itemsFlow.value.single().messageList.map { it.messageText })
    }

    @Test
    fun theFullScreensOverlaysEndInPlaceAfterAQuickSecondTapAndTheScreenLetsGoOfTheWindow() {
        start(22)
        val title = view<android.view.View>(R.id.pagerTitleText)
        val decor = main.window.decorView
        // The bars hide (the image tapped) and come back (tapped again) before the 300 ms fade ends.
        decor.dispatchSystemUiVisibilityChanged(android.view.View.SYSTEM_UI_FLAG_FULLSCREEN)
        decor.dispatchSystemUiVisibilityChanged(0)
        idle()
        assertTrue(title.height > 0)
        assertEquals(android.view.View.VISIBLE, title.visibility)
        assertEquals(0f, title.translationY)

        main.launchFragment(9, false, false) // the drawer opens info in its place
        idle()
        // Another screen's change of the bars reaches no listener of the gone screen.
        decor.dispatchSystemUiVisibilityChanged(0)
        idle()
    }
}
