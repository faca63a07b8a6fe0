package app.ui.about

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.jallalio.unleashed.R
import app.camera.settings.CameraSettingsProvider
import app.devices.ResourceProvider
import app.ui.BindingFragment
import app.ui.binding.ListHeaderBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AboutFragment : BindingFragment<ListHeaderBinding>() {

    @Inject
    lateinit var uiDataProvider: CameraSettingsProvider

    @Inject
    lateinit var resourcesManager: ResourceProvider

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Resource lookups and span building run on Dispatchers.Default. The coroutine belongs to
        // the fragment's lifecycleScope, so it is cancelled when that lifecycle ends.
        lifecycleScope.launch(Dispatchers.Default) {
            var text = SpannableStringBuilder("")
            // appendStyledText returns the builder to continue with, so each result is reassigned
            // to text. The order of these calls is the order on screen; only this title uses size
            // 24, and the rest use 14.
            text = uiDataProvider.appendStyledText(
                text,
                resourcesManager.getString(R.string.about_app_release_notes_title) + "\n",
                uiDataProvider.bookTypeface,
                24,
            )
            text = uiDataProvider.appendStyledText(
                text,
                resourcesManager.getString(R.string.legal_info) +
                    "\n\n" +
                    resourcesManager.getString(
                        R.string.about_app_copyright,
                        resourcesManager.getString(R.string.id_copyright_year),
                    ) + "\n\n\n\n",
                uiDataProvider.regularTypeface,
                14,
            )
            text = uiDataProvider.appendStyledText(
                text,
                resourcesManager.getString(R.string.about_libs_title) + "\n\n",
                uiDataProvider.bookTypeface,
                14,
            )
            text = uiDataProvider.appendStyledText(
                text,
                resourcesManager.getString(R.string.about_libs),
                uiDataProvider.regularTypeface,
                14,
            )

            // bindingOrNull is used because the view may be destroyed while the text is being
            // built. When it is null, the finished text is dropped.
            withContext(Dispatchers.Main) {
                bindingOrNull?.headerLabel?.setText(text)
            }
        }

        // These listeners are set at once, before the text arrives. The background image navigates
        // up and the header indicator hides the keyboard.
        requireBinding.composeBackgroundImage.setOnClickListener(::onLinkClick)
        requireBinding.headerIndicator.setOnClickListener(::onCloseClick)
    }

    override fun inflateBinding(inflater: LayoutInflater, group: ViewGroup?) =
        ListHeaderBinding.inflate(inflater, group, false)

    private fun onLinkClick(@Suppress("UNUSED_PARAMETER") view: View) = requireHost.navigateUp()

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) = requireHost.hideKeyboard()
}
