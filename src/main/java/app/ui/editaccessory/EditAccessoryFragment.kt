/*
 * Screen for editing an accessory, shown as a card. It reads an address and an accessory id from
 * its arguments, passes them to the view model, and binds the view model's live data to the card's
 * views. The view model listens only between onResume and onPause and is refreshed on each
 * onStart. Tapping the caption saves, and a true saved value navigates back up.
 */
package app.ui.editaccessory

import com.jallalio.unleashed.BuildConfig
import android.animation.LayoutTransition
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.main2.MainNavigator
import app.devices.ResourceProvider
import app.ui.ViewModelBindingFragment
import app.ui.binding.CardItemBinding
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.manage.editaccessory.EditAccessoryViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class EditAccessoryFragment : ViewModelBindingFragment<EditAccessoryViewModel, CardItemBinding>()
{
    companion object

    /**
     * Scoped to this fragment, and createViewModel returns this same instance.
     */
    val viewModel: EditAccessoryViewModel by viewModels()

    @Inject
    lateinit var resourcesManager: ResourceProvider

    override fun createViewModel(): EditAccessoryViewModel = viewModel

    private val host: MainNavigator get() = requireHost

    private fun requireBinding(): CardItemBinding = requireBinding


    /**
     * Paired with startListening in onResume, so the view model listens only while the screen is
     * resumed.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopListening()
    }

    override fun onResume() {
        super.onResume()

        viewModel.startListening()
        // Hides the host's floating action button each time the screen resumes.
        host.setFabVisible(false)
    }

    override fun onStart() {
        super.onStart()
        viewModel.refresh()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments go to the view model before any observer is attached.
        loadArguments()
        observeViewModel()
        // The root must already carry a LayoutTransition, and this adds animation of child size
        // changes.
        requireBinding().root.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ) = CardItemBinding.inflate(inflater, container, false)

    private fun observeViewModel() {
        observeEnabled()
        observeTitle()
        observeImage()
        observeName()
        observeDismiss()
        // The emitted value is ignored: every loading emission hides the header text, back and
        // close views.
        observeLiveData(viewModel.loading) {
            requireBinding().headerTextView.visibility = View.GONE
            requireBinding().backButton.visibility = View.GONE
            requireBinding().closeButton.visibility = View.GONE
        }

        setupViews()
    }

    private fun setupViews() {
        // The icon is tinted only when the name equals "entagged"
        if (BuildConfig.FLAVOR.equals("entagged", true)) {
            requireBinding().iconLeft.setColorFilter(
                resourcesManager.getColor(R.color.primaryColor),
                PorterDuff.Mode.MULTIPLY
            )
        }

        // Saving is requested here, and the resulting saved value drives navigation in
        // observeDismiss.
        requireBinding().captionText.setOnClickListener {
            viewModel.setSaved()
        }

        requireBinding().backButton.setOnClickListener {
            host.navigateUp()
        }

        // Close only hides the keyboard and does not leave the screen.
        requireBinding().closeButton.setOnClickListener {
            host.hideKeyboard()
        }
    }

    private fun observeImage() {
        observeLiveData(viewModel.deviceIcon) { iconRes ->
            requireBinding().iconLeft.setImageResource(iconRes)
        }
    }

    private fun observeName() {
        observeLiveData(viewModel.buttonText) { name ->
            requireBinding().titleText.text = name
        }
    }

    private fun observeDismiss() {
        observeLiveData(viewModel.saved) { dismiss ->
            if (dismiss) {
                // Only a true saved value leaves the screen, and false is ignored.
                host.navigateUp()
            }
        }
    }

    private fun observeTitle() {
        observeLiveData(viewModel.titleText) { format ->
            requireBinding().subtitleText.text = format
        }
    }

    private fun observeEnabled() {
        observeLiveData(viewModel.isOnline) { enabled ->
            val style = if (enabled) R.style.Style_Text_Clickable else R.style.Style_Text_Minor

            // While offline the caption is not clickable and is styled as minor text, so the save
            // tap cannot fire.
            requireBinding().captionText.isClickable = enabled
            requireBinding().captionText.setTextAppearance(requireContext(), style)
        }
    }

    private fun loadArguments() {
        // A missing key does not throw: getString gives null and getInt gives 0, so a bundle
        // without ARG_ACCESSORY_ID yields (address, 0).
        val args = try {
            requireArguments().getString("ARG_UNLEASHED_ADDRESS") to requireArguments().getInt("ARG_ACCESSORY_ID")
        }
        catch (e : Exception){
            // Reached when requireArguments throws because there are no arguments; both null
            // values are still passed to load.
            null to null
        }

        val (address, accessoryId) = args
        viewModel.load(address, accessoryId)
    }
}

/** card_item's header views: the header text (footerText), back (iconRight) and close (iconBadge). */
private val CardItemBinding.headerTextView: TextView get() = footerText
private val CardItemBinding.backButton: ImageView get() = iconRight
private val CardItemBinding.closeButton: ImageView get() = iconBadge
