/*
 * Adds an abstract createViewModel to BindingFragment, together with helpers that observe LiveData
 * for the lifetime of the view and hide the soft keyboard.
 */
package app.ui

import android.app.Activity
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding

abstract class ViewModelBindingFragment<VIEWMODEL : ViewModel, BINDING : ViewBinding> : BindingFragment<BINDING>() {
    abstract fun createViewModel(): VIEWMODEL

    /**
     * Subclasses pass only a lambda; the lifecycle owner comes from viewLifecycleOwner.
     */
    protected fun <T> LiveData<T>.observeLiveData(onChanged: (T) -> Unit) {
        // Observers tied to viewLifecycleOwner stop receiving callbacks after onDestroyView, when
        // requireBinding would throw. Call this only between onCreateView and onDestroyView,
        // because viewLifecycleOwner throws outside that span.
        observe(viewLifecycleOwner) {
            onChanged(it)
        }
    }

    /**
     * The same, with the LiveData passed first: observeLiveData(viewModel.items) { ... }.
     */
    @JvmName("observeLiveDataOf")
    protected fun <T> observeLiveData(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        liveData.observeLiveData(onChanged)
    }

    protected fun hideSoftInput() {
        val inputMethodManager = requireActivity().getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        val currentFocus = requireActivity().currentFocus
        // When no view has focus there is no window token to pass, so nothing is hidden.
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
    }
}
