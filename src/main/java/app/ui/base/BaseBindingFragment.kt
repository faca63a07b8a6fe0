package app.ui.base

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.main2.MainNavigator
import app.ui.BindingFragment

/**
 * BindingFragment for screens without a view model: the binding is reached as [binding] and the
 * hosting activity as [navigator]; both throw outside the view's / attachment's lifetime.
 */
abstract class BaseBindingFragment<BINDING : ViewBinding> : BindingFragment<BINDING>() {

    protected val binding: BINDING get() = requireBinding

    protected val navigator: MainNavigator get() = requireHost

    abstract fun createBinding(inflater: LayoutInflater, container: ViewGroup?): BINDING

    final override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING =
        createBinding(inflater, group)
}
