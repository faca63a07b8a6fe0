package app.trigger

import app.camera3.CameraTriggerContainer
import app.unleashed.Unleashed

/*
 * The trigger container's flags and the unit's recorded exposure under the names the photo
 * trigger driver reads them by.
 */

/** The shutter is open (the camera reports shooting); the driver vibrates and times from here. */
internal fun CameraTriggerContainer.isFocusLocked(): Boolean = isShooting

internal fun CameraTriggerContainer.isTModeActive(): Boolean = isTModeActive

internal fun CameraTriggerContainer.isBulbActive(): Boolean = isBulbActive

internal fun CameraTriggerContainer.isFullPressed(): Boolean = isFullPressed

internal fun CameraTriggerContainer.isHalfPressed(): Boolean = isHalfPressed

internal fun CameraTriggerContainer.isMirrorUp(): Boolean = isMirrorUp

internal fun CameraTriggerContainer.isBusy(): Boolean = isBusy

/** When the current long exposure started, 0 when none is recorded. */
internal val Unleashed.shutterOpenTimestampMs: Long
    get() = getShutterOpenTimestampMs()

/** The current long exposure's length, 0 when none is recorded. */
internal val Unleashed.longExposureDurationMs: Int
    get() = getLongExposureDurationMs()

/** The unit as the trigger logs name it: its Bluetooth address. */
internal val Unleashed.device: String
    get() = getAddress()
