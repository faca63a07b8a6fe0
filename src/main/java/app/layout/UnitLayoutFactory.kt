/*
 * Chooses the drawable, icon size and line width for a device by case-insensitive prefix of its
 * model string, converting dp values to pixels through dimensionHelper.
 */
package app.layout

import androidx.annotation.DrawableRes
import com.jallalio.unleashed.R
import app.icons.DeviceIcon

class UnitLayoutFactory(private val dimensionHelper: DimensionConverter) {

    companion object

    fun createModelConfig(unleashedModel: String, unleashedSerialNumber: String): DeviceIcon {
        var iconSize = dimensionHelper.dipToPixels(45f)
        var lineWidth = dimensionHelper.dipToPixels(58f)
        @DrawableRes var iconId = R.drawable.camera_arrow

        // Example: model "M5" matches "m" with case ignored, giving the hub icon at 53 dp and a 62
        // dp line. A model matching neither group keeps the camera arrow at 45 dp and 58 dp.
        if (unleashedModel.startsWith("n1", true)
            || unleashedModel.startsWith("n2", true)
            || unleashedModel.startsWith("m", true))
        {
            iconId = R.drawable.hub
            iconSize = dimensionHelper.dipToPixels(53f)
            lineWidth = dimensionHelper.dipToPixels(62f)
        }
        else if (unleashedModel.startsWith("c1", true)
                 || unleashedModel.startsWith("c2", true))
        {
            iconId = R.drawable.vault
            iconSize = dimensionHelper.dipToPixels(40f)
            lineWidth = dimensionHelper.dipToPixels(95f)
        }

        // Line width is passed before icon size.
        return DeviceIcon(
            unleashedModel,
            unleashedSerialNumber,
            iconId,
            lineWidth,
            iconSize
        )
    }

}
