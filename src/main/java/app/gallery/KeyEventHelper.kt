package app.gallery

import android.view.KeyEvent
import app.trigger.BaseTriggerDriver
import app.trigger.TriggerController
import javax.inject.Inject

/**
 * Turns the phone's hardware keys (volume up/down, camera, headset button) into trigger presses:
 * key down presses, key up releases. Held keys repeat their down event; only the first one
 * presses. Other keys are left to the system.
 */
class KeyEventHelper @Inject constructor() {

    /** Fires every camera of a multi-camera screen through its controller. */
    fun dispatch(event: KeyEvent, controller: TriggerController): Boolean =
        handle(event, { controller.pressAll() }, { controller.releaseAll() })

    /** Fires one trigger driver; without a driver the key is not consumed. */
    fun handleKeyEvent(event: KeyEvent, driver: BaseTriggerDriver?): Boolean {
        if (driver == null) return false
        return handle(event, { driver.pressTrigger() }, { driver.releaseTrigger() })
    }

    private fun handle(event: KeyEvent, press: () -> Unit, release: () -> Unit): Boolean {
        if (event.keyCode !in TRIGGER_KEYS) return false
        when (event.action) {
            KeyEvent.ACTION_DOWN -> if (event.repeatCount == 0) press()
            KeyEvent.ACTION_UP -> release()
        }
        return true
    }

    private companion object {
        val TRIGGER_KEYS = setOf(
            KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_CAMERA,
            KeyEvent.KEYCODE_HEADSETHOOK
        )
    }
}
