package fenlavex

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import app.main2.MainNavigator
import app.ui.BindingFragment

/**
 * Binding fragment for screens that hold their own view model field: the subclass inflates its
 * binding in [createBinding], reads it through [binding] between onCreateView and onDestroyView,
 * and observes LiveData for the view's lifetime with [observe].
 */
abstract class BaseFragment<VIEWMODEL : ViewModel, BINDING : ViewBinding> : BindingFragment<BINDING>() {

    protected val binding: BINDING get() = requireBinding

    /**
     * The hosting activity; throws when the fragment is not attached to a MainNavigator.
     */
    protected val navigator: MainNavigator get() = requireHost

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    final override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING =
        createBinding(inflater, group)

    protected fun <T> observe(liveData: LiveData<T>, onChanged: (T) -> Unit) {
        liveData.observe(viewLifecycleOwner) { onChanged(it) }
    }
}
