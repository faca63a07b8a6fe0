package app.layout

import app.camera.model.SelectableGridItem
import app.camera.model.SingleLineGridItem
import app.camera3.CameraSettingContainer
import app.settings2.MessageSeverity

/**
 * Grid items of the camera-info settings strip (BaseSettingsInfoFragment/ViewModel): a selectable
 * item brought up to date from the camera setting its cell shows, and the single-line form the
 * strip's adapter draws.
 */
object SettingsItemMapper {

    /** The single-line cell for a selectable item: same index, value, types and flags. */
    fun toUiItem(item: SelectableGridItem): SingleLineGridItem = SingleLineGridItem(
        gridIndex = item.gridIndex,
        value = item.value,
        types = item.types,
        isAvailable = item.isAvailable,
        isDisabledByApp = item.isDisabledByApp,
        isReadOnly = item.isReadOnly,
        isBad = item.isBad,
        isError = item.isError,
        valueKind = item.valueKind
    )

    /**
     * The item showing the container's current value (its picker text when it has one), available
     * when the camera reports the setting, read-only when it can't be written, and in error when
     * the camera reports an error for it.
     */
    fun withCameraContainer(item: SelectableGridItem, container: CameraSettingContainer): SelectableGridItem {
        val current = container.currentValue
        val permissions = container.permissions
        return item.copy(
            value = current.picker?.user ?: current.valueText,
            isAvailable = permissions.available,
            isReadOnly = !permissions.writeable,
            isError = permissions.characteristicError.errorType == MessageSeverity.Error
        )
    }
}
