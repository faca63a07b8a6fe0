/*
 * Base fragment that inflates a view binding in onCreateView and drops it in onDestroyView. It
 * keeps the activity as a MainNavigator between onAttach and onDetach, and it builds view models
 * through the application's generated component. Subclasses supply inflateBinding. requireBinding
 * and requireHost work only inside those lifecycle windows.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.camera.settings.ApplicationComponents
import dagger.hilt.internal.GeneratedComponentManager
import app.main2.MainNavigator
import androidx.viewbinding.ViewBinding

abstract class BindingFragment<BINDING : ViewBinding> : Fragment() {
    /**
     * Stays null when the attached context is not a MainNavigator, and requireHost then throws.
     */
    private var host: MainNavigator? = null
    /**
     * Set in onCreateView and cleared in onDestroyView; requireBinding throws when it is null.
     */
    private var binding: BINDING? = null

    protected val requireHost: MainNavigator get() = host!!
    protected val requireBinding: BINDING get() = binding!!
    protected val bindingOrNull: BINDING? get() = binding

    override fun onAttach(context: Context) {
        super.onAttach(context)
        host = context as? MainNavigator
    }

    /** Builds the screen's view model with its constructor arguments from the app's graph. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ((requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as ApplicationComponents)
            .viewModelFactory(super.defaultViewModelProviderFactory)

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        binding = inflateBinding(inflater, group)
        return requireBinding.root
    }

    abstract fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?): BINDING

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here drops its view references, so a fragment kept on the back
        // stack does not hold a destroyed view.
        binding = null
    }

    override fun onDetach() {
        super.onDetach()
        host = null
    }
}
