/*
 * Adapts ViewModelBindingFragment for screens with a view model. The subclass supplies its binding
 * through createBinding and its view model through viewModel, and the base reaches both through
 * the final overrides here. binding and navigator read requireBinding and requireHost on each
 * access.
 */
package app.ui.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import app.main2.MainNavigator
import app.ui.ViewModelBindingFragment

/**
 * ViewModelBindingFragment whose view model is the subclass's [viewModel] (usually
 * `by viewModels()`); LiveData are observed for the view's lifetime with [observe].
 */
abstract class BaseViewModelFragment<VIEWMODEL : ViewModel, BINDING : ViewBinding> :
    ViewModelBindingFragment<VIEWMODEL, BINDING>() {

    abstract val viewModel: VIEWMODEL

    protected val binding: BINDING get() = requireBinding

    protected val navigator: MainNavigator get() = requireHost

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    final override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING =
        createBinding(inflater, group)

    /**
     * Hands the base whatever viewModel returns at the moment it asks, so a lazy delegate such as
     * by viewModels() is resolved here if nothing read it earlier.
     */
    final override fun createViewModel(): VIEWMODEL = viewModel

    protected fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        liveData.observeLiveData(onChanged)
    }
}
