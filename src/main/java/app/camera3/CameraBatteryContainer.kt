/*
 * Wraps the camera battery reading as a UiValue plus display-ready Spannable text, keyed by the
 * camera-status BatteryRemaining key.
 */
package app.camera3

import android.text.Spannable
import app.camera.encoding.UiValue
import app.settings2.ResourceKey

/**
 * We pass battery with a [UiValue] and a Spannable which will display the intended value
 * properly on the UI level.
 */
class CameraBatteryContainer(value: UiValue,
                             spannableText: Spannable) : ProtocolContainer(
    TYPE) {

    /**
     * Only the Spannable is exposed to callers; the UiValue stays private and is used here only
     * for equality, hashing and toString.
     */
    private val value: UiValue = value
    val spannableText: Spannable = spannableText

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CameraBatteryContainer) return false

        if (value != other.value) return false
        // Both the value and the text must match for two battery containers to be equal, and
        // hashCode combines the same two fields in the same order.
        if (spannableText != other.spannableText) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value.hashCode()
        result = 31 * result + spannableText.hashCode()
        return result
    }

    override fun toString(): String {
        return "CameraBatteryContainer(value=$value, spannableText=$spannableText)"
    }


    companion object {
        private val TYPE: ResourceKey = ResourceKey.CameraStatusKey.BatteryRemaining

        fun getBatteryType(): ResourceKey {
            return TYPE
        }
    }
}
