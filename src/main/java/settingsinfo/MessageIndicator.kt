package settingsinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Error flag of a screen's message-list indicator: true while the main device has a message of
 * severity Error (BaseSettingsInfoViewModel updates it from the message list).
 */
class MessageIndicator {
    private val mutableHasError = MutableLiveData(false)

    val hasError: LiveData<Boolean> get() = mutableHasError

    fun updateErrorState(hasError: Boolean) {
        mutableHasError.value = hasError
    }
}
