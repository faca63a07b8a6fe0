/*
 * Abstract fragment that, once its view exists, creates the view model and gives it the host's
 * current screen name, from which the view model picks its reported mode class.
 */
package app.ui.base

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import app.ui.ViewModelBindingFragment

abstract class ViewModelFragment<VIEWMODEL : BaseViewModel, BINDING : ViewBinding> :
    ViewModelBindingFragment<VIEWMODEL, BINDING>() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        createViewModel().apply {
            updateModeName(requireHost.currentScreenName)
        }
    }
}
