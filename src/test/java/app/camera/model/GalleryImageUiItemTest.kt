/*
 * Checks that GalleryImageUiItem reorders the width and height it is given, using its orientation,
 * and that isLandscape follows the result.
 */
package app.camera.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GalleryImageUiItemTest {

    /**
     * Builds an item where only orientation and size vary: no files, not queued, on the SD card.
     */
    private fun item(orientation: Int, width: Int, height: Int) = GalleryImageUiItem(
        name = "IMG_0001", orientation = orientation, width = width, height = height,
        thumbnailFile = null, bestQualityFile = null, camera = "cam", hasBiggerImageSize = false,
        downloadedSizes = emptyList(), isQueued = false, isInSdCard = true
    )

    @Test
    fun rotatedOrientationPutsTheLongerSideInHeight() {
        // With orientation 6, 4000 by 4000 is not kept: 4000 wide and 3000 high comes back as
        // width 3000, height 4000, so portrait.
        val rotated = item(orientation = 6, width = 4000, height = 3000)
        assertEquals(3000, rotated.width)
        assertEquals(4000, rotated.height)
        assertFalse(rotated.isLandscape)
    }

    @Test
    fun uprightOrientationPutsTheLongerSideInWidth() {
        // Orientation 1 does not keep the given order either: 3000 by 4000 comes out as width
        // 4000, height 3000, so landscape.
        val upright = item(orientation = 1, width = 3000, height = 4000)
        assertEquals(4000, upright.width)
        assertEquals(3000, upright.height)
        assertTrue(upright.isLandscape)
    }
}
