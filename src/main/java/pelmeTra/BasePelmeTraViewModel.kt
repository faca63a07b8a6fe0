/*
 * Keeps the screen state and a one-shot dialog signal that the fragment observes. Option lists,
 * selection, reset and warning content are left to subclasses. uiStateLive gives observers
 * read-only access, and mutableUiState lets subclasses write to the same LiveData. showWarning
 * turns a subclass-built DialogDataHolder into a dialog and sends button presses and cancellation
 * back to the abstract callbacks.
 */
package pelmeTra

import app.activity.ActivityProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.camera.model.DialogDataHolder
import app.camera.model.DialogReason
import app.devices.SingleEventLiveData
import entity.NameListProjectEntity
import kotlinx.coroutines.launch

abstract class BasePelmeTraViewModel(
    protected val activityProvider: ActivityProvider
) : ViewModel() {

    protected var picker: NameListProjectEntity? = null

    /**
     * Starts at MAIN_SCREEN, so a fresh observer first shows the main layout.
     */
    private val _uiState = MutableLiveData(ScreenState.MAIN_SCREEN)
    val uiStateLive: LiveData<ScreenState>
        get() = _uiState

    protected val mutableUiState: MutableLiveData<ScreenState>
        get() = _uiState

    protected val _dialogSignal = SingleEventLiveData<Boolean>()
    val dialogSignal: SingleEventLiveData<Boolean>
        get() = _dialogSignal


    /**
     * With no picker, the safe call yields null on the left side of the comparison.
     */
    protected fun isPickerSelected(): Boolean { return picker?.projectSource == NameListProjectEntity.ProjectOrigin.GotPhotoOrigin.label }

    /**
     * A false emission becomes a false fragment result under the fragment's resultKey.
     */
    open fun hideDialog() { _dialogSignal.setValue(false) }

    open fun showMainScreen() { _uiState.value = ScreenState.MAIN_SCREEN }


    fun handleBack() {
        // From PICKER, back returns to MAIN_SCREEN; from MAIN_SCREEN or LOADING, it emits false on
        // dialogSignal instead.
        if (_uiState.value == ScreenState.PICKER) {
            showMainScreen()
        } else {
            hideDialog()
        }
    }

    fun showWarning(reason: DialogReason) {
        // When buildWarning returns null for a reason, no dialog is shown.
        buildWarning(reason)?.let { dialogData ->
            viewModelScope.launch {
                val manager = activityProvider.getManagerRegistry()
                val dm = manager.dialogManager
                dm.createBuilder()
                    .apply {
                        // Each field is optional: a missing button text leaves that button off the
                        // dialog.
                        dialogData.message?.let { setMessage(it) }
                        dialogData.title?.let { setTitle(it) }
                        dialogData.positiveBtnText?.let { positiveText ->
                            setPositiveButton(positiveText) { dialog, which  ->
                                onPositiveAction(dialogData)
                                dialog.dismiss()
                            }
                        }
                        dialogData.negativeBtnString?.let { negativeText ->
                            setNegativeButton(negativeText) { dialog, which ->
                                dialog.dismiss()
                                onNegativeAction(dialogData)
                            }
                        }
                        // Fires on a dialog cancel, such as back press; a dismiss from the button
                        // handlers does not invoke it.
                        setOnCancelListener { onCancelAction(dialogData) }
                    }
                    .show()
            }
        }

    }

    abstract fun getCurrentOption(): ListOption

    abstract fun getAlternateOption(): ListOption

    abstract fun buildWarning(reason: DialogReason): DialogDataHolder?

    abstract fun selectItemIndex(index: Int)

    abstract fun reset()

    abstract fun onPositiveAction(dialogData: DialogDataHolder)

    abstract fun onNegativeAction(dialogData: DialogDataHolder)

    abstract fun onCancelAction(dialogData: DialogDataHolder)

    abstract fun selectOption(option: ListOption)

    data class DataHolder(
        val entry: ListOption,
        val selectedIndex: Int,
        val values: List<String>
    )

    /**
     * Rendered by the fragment's showUiState: the main layout, the picker list, or the main layout
     * with the loading overlay.
     */
    enum class ScreenState {
        MAIN_SCREEN, PICKER, LOADING
    }

    interface ListOption {
        val optionId: Int
    }

}
