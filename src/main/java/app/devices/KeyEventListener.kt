/*
 * Callback contract that receives one Android KeyEvent and answers with a Boolean.
 */
package app.devices

import android.view.KeyEvent

interface KeyEventListener {
  fun onKeyEvent(event: KeyEvent): Boolean
}
