package ui.grid

import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraSettingKey

/**
 * Which camera settings the settings grid of an interval screen lists. A control-centre status
 * carries one of these; the grid keeps only the items whose types meet [types].
 */
sealed class GridState(val types: List<ResourceKey>) {
    /** Control centre open: the grid shrinks to one row of the main exposure settings. */
    object Expanded : GridState(
        listOf(
            CameraSettingKey.ProgramMode,
            CameraSettingKey.ShutterSpeed,
            CameraSettingKey.Aperture,
            CameraSettingKey.Iso,
            CameraSettingKey.ExposureCompensation
        )
    )

    /** Control centre closed: the grid shows the day and night limits of the ramp. */
    object Collapsed : GridState(
        listOf(
            CameraSettingKey.DayShutterSpeedLimit,
            CameraSettingKey.NightShutterSpeedLimit,
            CameraSettingKey.DayApertureLimit,
            CameraSettingKey.NightApertureLimit,
            CameraSettingKey.DayISOLimit,
            CameraSettingKey.NightISOLimit
        )
    )

    /** Every camera setting, with the limits grid shown. */
    object Visible : GridState(CameraSettingKey.values().toList())

    /** Every camera setting, as the plain settings grid lists them. */
    object Default : GridState(CameraSettingKey.values().toList())

    /** No setting: the grid stays empty. */
    object Empty : GridState(emptyList())
}
