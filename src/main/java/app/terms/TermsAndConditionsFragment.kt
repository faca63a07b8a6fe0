/*
 * Shows the terms text in a scrolling layout. Once the view exists, the text is loaded and styled
 * off the main thread and then set on the description view, and the two images get click handlers.
 * The build flavor decides which string is shown.
 */
package app.terms


import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.ui.binding.ImageScrollBinding
import app.ui.base.BaseBindingFragment
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TermsAndConditionsFragment : BaseBindingFragment<ImageScrollBinding>() {

    /**
     * Both injected fields must be set before the view is created, or loadTermsText throws on
     * first access.
     */
    @Inject lateinit var uiDataProvider: CameraSettingsProvider
    @Inject lateinit var resourcesManager: ResourceProvider

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        loadTermsText()
        bindListeners()
    }

    /**
     * The left image accepts the terms and goes back; the right image declines them and closes
     * the screens above the main one, as on the other text pages.
     */
    private fun bindListeners() = binding.run {
        leftImage.setOnClickListener { navigator.navigateUp() }
        rightImage.setOnClickListener { navigator.hideKeyboard() }
    }

    /**
     * Runs on the fragment's lifecycle scope, so destroying the fragment cancels the load; the
     * string lookup and styling run on Dispatchers.Default.
     */
    private fun loadTermsText() = lifecycleScope.launch(Dispatchers.Default) {
        // The flavor match ignores case, so "Entagged" also selects the flavor's own terms; every
        // other flavor shows the health declaration text.
        val resource = if (BuildConfig.FLAVOR.equals("entagged", ignoreCase = true)) {
            R.string.terms_and_conditions_entagged
        } else {
            R.string.new_health_declaration_message
        }
        val declarationMessage = resourcesManager.getString(resource)
        val styledText = uiDataProvider.appendStyledText(
            null,
            declarationMessage,
            uiDataProvider.regularTypeface,
            14
        )
        withContext(Dispatchers.Main) {
            // the view may already be destroyed when the text is ready
            bindingOrNull?.description?.text = styledText
        }
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) = ImageScrollBinding.inflate(inflater, container, false)

    companion object {

        fun newInstance() = TermsAndConditionsFragment()

    }
}
