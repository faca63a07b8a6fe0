package app.layout

import app.camera.model.SingleLineGridItem
import app.camera3.CameraSettingContainer

/**
 * Puts a camera setting's current state into the one-line settings grid item that shows it.
 */
object GridItemUpdater {

    fun updateGridItem(item: SingleLineGridItem, container: CameraSettingContainer): SingleLineGridItem {
        val permissions = container.permissions
        return item.copy(
            value = container.currentValue.valueText,
            isAvailable = container.isReadable,
            isReadOnly = !container.isWritable,
            isError = permissions.inAppError != null || permissions.characteristicError.errorCode != 0,
            valueKind = container.currentValue.valueTitle.ifEmpty { item.valueKind }
        )
    }
}
