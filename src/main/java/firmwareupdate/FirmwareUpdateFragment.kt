/*
 * Builds a firmware update screen by turning view-model streams into view text, images,
 * visibility, clickability and colour, and by sending five view taps back to the view model.
 * onViewCreated turns on layout-change animations, asks for the changelog, sets fixed view options
 * and then registers every observer and click listener. All of these steps read binding, so they
 * must run after the view exists. onResume, onStop and onDestroyView are passed on to the view
 * model, and onResume also hides the floating action button through navigator. The button-action
 * observer and the banner-state observer both write headerLayout, and both can change
 * bottomLayout, so whichever emits last decides those views.
 */
package firmwareupdate

import android.animation.LayoutTransition
import android.graphics.text.LineBreaker
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.manage.firmwareUpdate.FirmwareUpdateViewModel
import com.jallalio.unleashed.presentation.ui.fragments.manage.firmwareUpdate.FirmwareUpdateViewModel.ButtonAction
import com.jallalio.unleashed.presentation.ui.fragments.manage.firmwareUpdate.FirmwareUpdateViewModel.BannerState
import app.ui.base.BaseViewModelFragment
import app.ui.binding.ReaderBinding

/**
 * binding, navigator and observe are used here without being declared in this class. The binding
 * type comes from createBinding below.
 */
class FirmwareUpdateFragment : BaseViewModelFragment<FirmwareUpdateViewModel, ReaderBinding>() {

    /**
     * viewModels() scopes the view model to this fragment, so it outlives configuration changes
     * and is shared by all observers here.
     */
    override val viewModel: FirmwareUpdateViewModel by viewModels()

    /**
     * Runs once from onViewCreated. The click listeners are attached last, after every stream has
     * been registered.
     */
    private fun bindObservers() {
        observeHtmlContent()
        observeLabels()
        observeSubtitle()
        observeStatusText()
        observeHeader()
        observeTitle()
        observeProgress()
        observePadding()
        observeIntents()
        observeConnectionState()
        observeImage()
        observeUpdateInfo()
        observeButtonStates()
        observeToasts()
        setClickListeners()
    }

    private fun setupViews() {
        // justificationMode exists only from API 29 (Q). On older devices the description keeps
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.descriptionText.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }
        binding.subtitleText.isAllCaps = true
        binding.circleProgressBar.setProgressFormatter(null)
    }

    /**
     * Both streams use the same ButtonGroupState values. GRAYED_OUT keeps a control visible but
     * grey and not clickable. GONE changes only visibility, so the last clickability and colour
     * stay as they were until the next ACTIVE or GRAYED_OUT.
     */
    private fun observeButtonStates() {
        observe(viewModel.buttonGroupState) { btnState ->
            when (btnState) {
                FirmwareUpdateViewModel.ButtonGroupState.ACTIVE -> {
                    binding.errorGroup.visibility = View.VISIBLE
                    binding.errorGroup.isClickable = true
                    binding.errorText.isEnabled = true
                    binding.errorText.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.moonlight)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GRAYED_OUT -> {
                    binding.errorGroup.visibility = View.VISIBLE
                    binding.errorGroup.isClickable = false
                    // Disabling errorText is what blocks onInstallClicked, because the listener is
                    // attached to errorText, not to errorGroup.
                    binding.errorText.isEnabled = false
                    binding.errorText.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.grey)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GONE -> {
                    binding.errorGroup.visibility = View.GONE
                }
            }
        }
        observe(viewModel.secondaryGroupState) { btnState ->
            when (btnState) {
                FirmwareUpdateViewModel.ButtonGroupState.ACTIVE -> {
                    binding.progressLabel.visibility = View.VISIBLE
                    binding.progressLabel.isClickable = true
                    binding.progressLabel.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.moonlight)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GRAYED_OUT -> {
                    binding.progressLabel.visibility = View.VISIBLE
                    // This label is never disabled, unlike errorText; only its clickability and
                    // colour change.
                    binding.progressLabel.isClickable = false
                    binding.progressLabel.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.grey)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GONE -> {
                    binding.progressLabel.visibility = View.GONE
                }
            }
        }
    }

    private fun observeHtmlContent() {
        observe(viewModel.changelogHtml) { html ->
            binding.webView.loadDataWithBaseURL(
                "file:///android_asset/",
                html,
                "text/html",
                "UTF-8",
                null
            )
        }
    }

    private fun observeConnectionState() {
        observe(viewModel.connectionStatusText) { text ->
            binding.titleText.text = text
        }
        // true puts titleText on screen; false removes it from layout instead of just hiding it.
        observe(viewModel.connectionStatusVisible) { isDisconnected ->
            binding.titleText.visibility = if (isDisconnected) View.VISIBLE else View.GONE
        }
    }

    private fun observeTitle() {
        observe(viewModel.dfuStatusText) { text ->
            binding.subtitleText.text = text
        }
    }

    private fun observeStatusText() {
        observe(viewModel.buttonText) { text ->
            binding.errorText.text = text
        }
    }

    private fun observeImage() {
        observe(viewModel.iconDrawable) { img ->
            binding.shareIcon.setImageDrawable(img)
        }
        observe(viewModel.iconLabel) { text ->
            binding.shareText.text = text
        }
    }

    private fun observeHeader() {
        observe(viewModel.getFwVersionText()) { txt ->
            binding.footerText.text = txt
        }
    }

    private fun observeProgress() {
        // Destructures a two-part value: the first part is the label text and the second is the
        // progress bar value.
        observe(viewModel.progressTextAndValue) { (txt, progress) ->
            binding.circleProgressBar.progress = progress
            binding.headerLabel.text = txt
        }
    }

    private fun observeToasts() {
        // requireContext() throws if the fragment is no longer attached when a message arrives.
        observe(viewModel.messageEvent) { errorMessage ->
            Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun observeIntents() {
        observe(viewModel.intentEvent) { intent -> startActivity(intent) }
    }

    private fun observeUpdateInfo() {
        // UpdateAction shows both the bottom layout and the progress group. DriveAppUnknownAction
        // hides both. The up-to-date, newer and reboot actions show only the bottom layout.
        // HiddenAction and RetryAction only toggle headerLayout, so they leave the bottom layout
        // and progress group as the previous action set them.
        observe(viewModel.getButtonAction()) { uiInfoStatus ->
            when (uiInfoStatus) {
                is ButtonAction.UpdateAction -> {
                    binding.bottomLayout.visibility = View.VISIBLE
                    binding.progressGroup.visibility = View.VISIBLE
                }

                is ButtonAction.DriveAppAction.DriveAppUnknownAction -> {
                    binding.bottomLayout.visibility = View.GONE
                    binding.progressGroup.visibility = View.GONE
                }

                is ButtonAction.DriveAppAction.DriveAppUpToDateAction,
                is ButtonAction.DriveAppAction.DriveAppNewerAction,
                is ButtonAction.RebootAction -> {
                    binding.bottomLayout.visibility = View.VISIBLE
                    binding.progressGroup.visibility = View.GONE
                }

                is ButtonAction.HiddenAction -> {
                    binding.headerLayout.visibility = View.GONE
                }

                is ButtonAction.RetryAction -> {
                    binding.headerLayout.visibility = View.VISIBLE
                }
            }
        }
        // Each banner sets most of the content groups. For example, IdleBanner shows the progress
        // bar and headerLabel, UpdatingBanner shows the progress bar and actionImage, and
        // FailedBanner hides all three.
        observe(viewModel.getBannerState()) { uiUpdateStatus ->
            when (uiUpdateStatus) {
                is BannerState.CheckingBanner -> {
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.footerGroup.visibility = View.VISIBLE
                    binding.secondaryContentGroup.visibility = View.GONE
                    // visible is honoured only in CheckingBanner and IdleBanner.
                    // UpdatingBanner and FailedBanner always hide the warning group.
                    binding.tertiaryContentGroup.visibility = if (uiUpdateStatus.visible) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.circleProgressBar.visibility = View.GONE
                    binding.headerLabel.visibility = View.GONE
                    binding.actionImage.visibility = View.GONE
                }

                is BannerState.IdleBanner -> {
                    // IdleBanner is the only banner that touches bottomLayout. It overrides
                    // whatever the last button action set, until another action such as
                    // UpdateAction shows it again.
                    binding.bottomLayout.visibility = View.GONE
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.footerGroup.visibility = View.VISIBLE
                    binding.secondaryContentGroup.visibility = View.VISIBLE
                    binding.tertiaryContentGroup.visibility = if (uiUpdateStatus.visible) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    binding.contentGroup.visibility = View.GONE
                    binding.circleProgressBar.visibility = View.VISIBLE
                    binding.headerLabel.visibility = View.VISIBLE
                    binding.actionImage.visibility = View.GONE
                }

                is BannerState.UpdatingBanner -> {
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.tertiaryContentGroup.visibility = View.GONE
                    binding.footerGroup.visibility = View.VISIBLE
                    binding.secondaryContentGroup.visibility = View.VISIBLE
                    binding.circleProgressBar.visibility = View.VISIBLE
                    // While updating, headerLabel is hidden, so text written to it by
                    // observeProgress stays off screen even as the bar moves.
                    binding.headerLabel.visibility = View.GONE
                    binding.actionImage.visibility = View.VISIBLE
                }

                is BannerState.FailedBanner -> {
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.footerGroup.visibility = View.VISIBLE
                    binding.tertiaryContentGroup.visibility = View.GONE
                    binding.secondaryContentGroup.visibility = View.VISIBLE
                    binding.circleProgressBar.visibility = View.GONE
                    binding.headerLabel.visibility = View.GONE
                    binding.actionImage.visibility = View.GONE
                }
            }
        }
    }

    private fun observeLabels() {
        observe(viewModel.getStatusText()) { text ->
            binding.descriptionText.text = text
        }
        observe(viewModel.modelText) { text ->
            binding.metaLabel.text = text
        }
        observe(viewModel.getSerialText()) { text ->
            binding.statusLabel.text = text
        }
        observe(viewModel.getDeviceIcon()) { image ->
            binding.shieldImage.layoutParams.height = image.height.toInt()
            binding.shieldImage.layoutParams.width = image.width.toInt()
            binding.shieldImage.setImageResource(image.imageResId)
            binding.shieldImage.requestLayout()
        }
    }

    private fun observePadding() {
        observe(viewModel.getStatusTextAndSize()) { (txt, bottomPadding) ->
            binding.secondaryText.text = txt
            // Left, top and right padding are reset to 0, so any padding from the layout file is
            // replaced along with the bottom value.
            binding.secondaryText.setPadding(0, 0, 0, bottomPadding)
        }
    }

    private fun observeSubtitle() {
        observe(viewModel.firmwareInfoText) { text ->
            binding.footerGuideText.text = text
        }
    }

    private fun setClickListeners() {
        // Each handler takes a View so it fits as a method reference for OnClickListener, even
        // though none of them reads it.
        binding.errorText.setOnClickListener(::onInstallClicked)
        binding.progressText.setOnClickListener(::onStoreClicked)
        binding.backgroundImage.setOnClickListener(::onCancelClicked)
        binding.closeIcon.setOnClickListener(::onCheckUpdateClicked)
        binding.progressLabel.setOnClickListener(::onRebootClicked)
    }


    private fun onInstallClicked(view: View) {
        viewModel.onUpdateButtonPressed()
    }

    private fun onRebootClicked(view: View) {
        viewModel.onRebootBtnPressed()
    }

    private fun onCancelClicked(view: View) {
        // The view model hears about the close before navigation leaves this screen.
        viewModel.onCloseButtonPressed()
        navigator.navigateUp()
    }
    private fun onCheckUpdateClicked(view: View) {
        viewModel.refreshUnleashed()
    }

    private fun onStoreClicked(view: View) {
        viewModel.onStoreBtnPressed()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the button stays hidden even when returning from another
        // screen.
        navigator.setFabVisible(false)
        viewModel.onResume()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root view must already have a LayoutTransition (for example from
        // animateLayoutChanges); otherwise this call fails on null.
        binding.root.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        // This is requested before any observer exists. The html reaches the WebView only through
        // changelogHtml, once observeHtmlContent registers.
        viewModel.loadChangelog()
        setupViews()
        bindObservers()
    }

    /**
     * attachToParent is false because the fragment manager adds the returned root to the container
     * itself.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ReaderBinding =
        ReaderBinding.inflate(inflater, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
        // The view model is told after the base class has finished its own view teardown.
        viewModel.onDestroyView()
    }


}
