/*
 * Shows a help page in a web view and gives it back and close controls. When the view is created,
 * it sets the host window to resize for the soft keyboard, loads a help page chosen by build
 * flavor and wires the two header icons.
 */
package help

import com.jallalio.unleashed.BuildConfig
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.ui.binding.WebPageBinding
import app.ui.base.BaseBindingFragment
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class HelpFragment : BaseBindingFragment<WebPageBinding>() {

    companion object {
        fun newInstance(): HelpFragment = HelpFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This changes the whole host activity's window, not just this fragment, and does nothing
        // if the fragment is detached and activity is null.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        setupViews()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): WebPageBinding {
        return WebPageBinding.inflate(inflater, container, false)
    }

    fun setupViews() {
        loadHelpUrl()
        bindListeners()
    }

    private fun bindListeners() {
        binding.leftIcon.setOnClickListener { onBackClick(it) }
        binding.rightIcon.setOnClickListener { onCloseClick(it) }
    }

    private fun onBackClick(view: View) {
        navigator.navigateUp()
    }

    /**
     * Close does not leave the screen; it only hides the keyboard.
     */
    private fun onCloseClick(view: View) {
        navigator.hideKeyboard()
    }

    /**
     * Both flavor checks ignore letter case, and any other flavor gets the general support page.
     */
    private fun loadHelpUrl() {
        // The first operand is the app's build flavor
        val url = if (BuildConfig.FLAVOR.equals("entagged", true)) {
            "https://www.vendor.example/support/entagged/manual/"
        } else if (BuildConfig.FLAVOR.equals("unleashed", true)) {
            "https://www.vendor.example/support/unleashed/"
        } else {
            "https://www.vendor.example/support/"
        }

        binding.webView.loadUrl(url)
    }
}
