package app.gallery2

import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import app.main2.MainNavigator
import app.ui.ViewModelBindingFragment

/**
 * Base of the gallery screen: the subclass names its view model field, and reads its binding and
 * the hosting activity as viewBinding and host.
 */
abstract class GalleryModeScreen<VIEWMODEL : ViewModel, BINDING : ViewBinding> :
    ViewModelBindingFragment<VIEWMODEL, BINDING>() {

    abstract val viewModel: VIEWMODEL

    final override fun createViewModel(): VIEWMODEL = viewModel

    protected val viewBinding: BINDING get() = requireBinding

    /** The hosting activity; throws when the fragment is not attached to a MainNavigator. */
    @get:JvmName("navigator")
    protected val host: MainNavigator get() = requireHost
}

/** The header's menu button opens the navigation drawer, the host's secondary action. */
fun MainNavigator.onHamburgerClicked() = onSecondaryAction()
