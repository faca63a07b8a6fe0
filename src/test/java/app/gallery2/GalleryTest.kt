package app.gallery2

import android.content.Intent
import android.net.Uri
import app.camera.model.ActionItem
import app.camera.model.GalleryImageUiItem
import app.manage.SavedUnitScreens
import app.settings2.ResourceKey.CameraSettingKey
import app.settings2.ResourceKey.LensInfoKey
import app.settings2.ResourceKey.PayloadKey
import app.standin.StandInUnit
import com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode.GalleryModeViewModel.ViewState
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/** J14, J15: screen 30 (gallery) and its full-screen view on the stand-in unit, from the start. */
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
        val image = openGallery().single { it.name == "IMG_0007.JPG" }
        model.onImageClicked(image)
        until { state is ViewState.ImageList }
        val shownImage = (state as ViewState.ImageList).imageList.single { it.name == "IMG_0007.JPG" }
        model.setCurrentPage((state as ViewState.ImageList).index) // the pager settles on the image

        // The screen's large-size button (the card offers sizes 1 to 3).
        val large = model.getFullScreenIconForImage(shownImage).filterIsInstance<ActionItem.ButtonItem.DownloadItem.DownloadLollipop>().single()
        model.onGalleryModeFullScreenIconClicked(shownImage, large)
        until { (state as? ViewState.ImageList)?.imageList?.any { 3 in it.downloadedSizes } == true }
        val downloaded = (state as ViewState.ImageList).imageList.single { it.name == "IMG_0007.JPG" }
        assertTrue(3 in downloaded.downloadedSizes)

        model.onGalleryModeFullScreenIconClicked(downloaded, ActionItem.ButtonItem.ShareItem)
        var chooser: Intent? = null
        until { chooser = chooser ?: shadowOf(main).nextStartedActivity; chooser != null }
        val shared = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(downloaded.bestQualityFile!!.name, shared.lastPathSegment)
    }
}

/**
 * The camera on the stand-in unit: its make, model and serial, its mode (control or gallery, as
 * the app sets it), and a card of images ([files]: object id to name) served through the unit's
 * transfer characteristics: the object list, an image at a size (metadata, then chunks, then an
 * empty chunk) and a delete, each in answer to the app's request.
 */
class StandInCard(private val unit: StandInUnit, val files: MutableMap<Int, String>) {
    private var mode = 0
    private var transfer = 0

    /** An image's bytes at a size (1 the thumbnail). */
    fun bytes(id: Int, size: Int) = ByteArray(size * 30) { (id * 16 + it).toByte() }

    fun attach() {
        unit.answer(CameraSettingKey.AppMode) { written -> if (written[0].toInt() == 52) { mode = written[1].toInt(); reportMode() } }
        unit.answer(PayloadKey.MetaData) { written -> request(written) }
        unit.notify(LensInfoKey.Manufacturer, byteArrayOf(1, 1))
        unit.notify(LensInfoKey.Model, byteArrayOf(2, 1))
        unit.notify(LensInfoKey.SerialNumber, byteArrayOf(4) + "CAM1".toByteArray())
        reportMode()
    }

    // Permissions, current, default, then the allowed modes: control (0) and gallery (1).
    private fun reportMode() = unit.notify(CameraSettingKey.AppMode, byteArrayOf(52, 0xC0.toByte(), mode.toByte(), 0, 2, 0, 1))

    private fun request(written: ByteArray) {
        if (written.size == 1) {
            val ids = files.keys.map { int(it) }.fold(ByteArray(0)) { all, id -> all + id }
            return send(1, int(files.size), ids)
        }
        val id = ByteBuffer.wrap(written, 1, 4).int
        val size = written[5].toInt()
        when (written[6].toInt()) {
            0 -> send(0, metadata(id, size, bytes(id, size).size), bytes(id, size))
            2 -> { files.remove(id); send(0, metadata(id, 15, 0), ByteArray(0)) }
        }
    }

    /** Object id, width, height, size, date, time, image type (the size), file type, orientation, sizes, name. */
    private fun metadata(id: Int, imageType: Int, size: Int): ByteArray {
        val name = (files[id] ?: "").toByteArray()
        return int(id) + short(640) + short(480) + int(size) + int(20000) + int(1000) +
            byteArrayOf(imageType.toByte(), 0, 1, 3, 1, 2, 3, name.size.toByte()) + name
    }

    /** Metadata (transfer id, kind, payload size, fields), the payload in chunks, an empty chunk. */
    private fun send(kind: Int, fields: ByteArray, payload: ByteArray) {
        unit.notify(PayloadKey.MetaData, byteArrayOf((++transfer).toByte(), kind.toByte()) + int(payload.size) + fields)
        payload.toList().chunked(20).forEach { unit.notify(PayloadKey.Payload, it.toByteArray()) }
        unit.notify(PayloadKey.Payload, ByteArray(0))
    }

    private fun int(value: Int) = ByteBuffer.allocate(4).putInt(value).array()
    private fun short(value: Int) = ByteBuffer.allocate(2).putShort(value.toShort()).array()
}
