/*
 * Describes one barcode or text detection: its key, the corner points of its outline, its value,
 * its colour and earlier values.
 */
package app.camera.model

import android.graphics.PointF
import java.util.UUID

data class MLDetection(
    val key: UUID,
    val type: DetectionType,
    val corners: List<PointF>,
    val value: String,
    val color: Int,
    val prevValues: List<String>
) {
    enum class DetectionType {
        BARCODE,
        TEXT
    }

    companion object

    /**
     * Averages the corner coordinates, so corners (0,0), (4,0), (4,2), (0,2) give (2,1). An empty
     * corner list gives NaN.
     */
    fun getCenter(): PointF {
        val x = corners.map { it.x }.average().toFloat()
        val y = corners.map { it.y }.average().toFloat()
        return PointF(x, y)
    }
}
