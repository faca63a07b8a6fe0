/*
 * Carries a one-shot Boolean signal that trigger sets to true.
 */
package pelmeTra

import androidx.lifecycle.ViewModel
import app.devices.SingleEventLiveData

class SignalViewModel : ViewModel() {

    val signal = SingleEventLiveData<Boolean>()

    fun trigger() {
        signal.setValue(true)
    }
}
