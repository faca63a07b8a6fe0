package app.layout

import app.camera.model.GalleryPlaceholderUiItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GridLayoutHelperTest {

    @Test
    fun aRowClosesBeforeItsRatioSumWouldPassTwelveOverTwoPointSix() {
        val helper = GridLayoutHelper(RuntimeEnvironment.getApplication())
        // 4000x3000 scales to 208x160 on the 8 dp grid, a ratio of 1.3: three fit (3.9), the
        // fourth (5.2) would pass 4.615 and starts the next row.
        val items = List(4) { GalleryPlaceholderUiItem(camera = "cam", width = 4000, height = 3000) }
        val rows = helper.groupIntoRows(items)
        assertEquals(listOf(3, 1), rows.map { it.size })
        assertEquals(1.3f, rows[0][0].second, 0.0001f)
    }

    @Test
    fun aFirstItemWiderThanARowStandsAloneWithNoEmptyRowBeforeIt() {
        val helper = GridLayoutHelper(RuntimeEnvironment.getApplication())
        val panorama = listOf(GalleryPlaceholderUiItem(camera = "cam", width = 6000, height = 1000))
        assertEquals(listOf(1), helper.groupIntoRows(panorama).map { it.size })
        // The panorama's row and the camera placeholder's row fit a panel of two rows.
        assertEquals(listOf(1, 1), helper.groupForCamera("cam", panorama, 2).map { it.size })
    }
}
