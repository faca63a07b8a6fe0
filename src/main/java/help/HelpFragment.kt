package help

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.ui.binding.WebPageBinding
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class HelpFragment : BaseBindingFragment<WebPageBinding>() {

    companion object {
        fun create(): HelpFragment = HelpFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Applies to the host activity's whole window, not just this fragment, so the page resizes
        // above the soft keyboard. It is skipped when the fragment has no activity.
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
        B.leftIcon.setOnClickListener { onBackClick(it) }
        B.rightIcon.setOnClickListener { onCloseClick(it) }
    }

    private fun onBackClick(view: View) {
        listener.onBack()
    }

    private fun onCloseClick(view: View) {
        listener.onClose()
    }

    /**
     * Flavor names are compared ignoring case and checked in order. Any unmatched flavor falls
     * back to the general support page.
     */
    private fun loadHelpUrl() {
        // The first operand is the app's build flavor
        val url = if ("unleashed".equals("entagged", true)) {
            "https://www.vendor.example/support/entagged/manual/"
        } else if ("unleashed".equals("unleashed", true)) {
            "https://www.vendor.example/support/unleashed/"
        } else {
            "https://www.vendor.example/support/"
        }

        B.webView.loadUrl(url)
    }
}
