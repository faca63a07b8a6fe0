package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.main2.MainNavigator
import androidx.viewbinding.ViewBinding

abstract class BindingFragment<BINDING : ViewBinding> : Fragment() {
    private var host: MainNavigator? = null
    /**
     * Set in w0 and cleared in z0; requireBinding throws when it is null.
     */
    private var binding: BINDING? = null

    protected val requireHost: MainNavigator get() = host!!
    protected val requireBinding: BINDING get() = binding!!
    protected val bindingOrNull: BINDING? get() = binding

    override fun p0(context: Context) {
        super.p0(context)
        // A context that is not a MainNavigator leaves host null, so requireHost would throw.
        host = context as? MainNavigator
    }

    override fun w0(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        binding = inflateBinding(inflater, group)
        return requireBinding.root
    }

    abstract fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING

    override fun z0() {
        super.z0()
        // Dropping the reference lets the inflated views be released.
        binding = null
    }

    override fun A0() {
        super.A0()
        host = null
    }
}
