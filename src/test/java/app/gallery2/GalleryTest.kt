package app.gallery2

import app.manage.SavedUnitScreens
import com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode.GalleryModeViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** J14, J15: screen 30 (gallery) and 22 (full screen) on the stand-in unit, from the start. */
class GalleryTest : SavedUnitScreens() {
    private val model get() = (shown as GalleryModeFragment).viewModel

    @Test
    fun galleryOpensFromTheStartOnTheConnectedUnit() {
        start(30)
        assertEquals(GalleryModeFragment::class.java, shown.javaClass)
        assertTrue(unit.isConnected)
        assertEquals(GalleryModeViewModel.GalleryModeUiState.Empty, model.uiState().value)
    }
}
