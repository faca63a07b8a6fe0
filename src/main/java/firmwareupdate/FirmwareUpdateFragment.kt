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
import com.jallalio.unleashed.presentation.ui.fragments.manage.firmwareUpdate.FirmwareUpdateViewModel.UiInfoStatus
import com.jallalio.unleashed.presentation.ui.fragments.manage.firmwareUpdate.FirmwareUpdateViewModel.UiUpdateStatus
import app.ui.binding.ReaderBinding

/**
 * Screen for one firmware update flow. Every observer copies one viewModel stream onto views, and
 * each emission overwrites the views it touches.
 */
class FirmwareUpdateFragment : BaseFragment<FirmwareUpdateViewModel, ReaderBinding>() {

    override val viewModel: FirmwareUpdateViewModel by viewModels()

    /**
     * bottomLayout and headerLayout are written by both buttonAction and bannerState. Whichever of
     * those streams emits last decides their visibility.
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
        // LineBreaker only exists from Q, so older devices keep the default unjustified hint text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            binding.hintText.justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }
        binding.subtitleText.isAllCaps = true
        binding.loadingBar.setProgressFormatter(null)
    }

    private fun observeButtonStates() {
        observe(viewModel.installButtonState) { btnState ->
            when (btnState) {
                FirmwareUpdateViewModel.ButtonGroupState.ACTIVE -> {
                    // Every visible state sets clickability and colour explicitly. GONE then only
                    // changes visibility, and reappearing never inherits stale values.
                    binding.errorGroup.visibility = View.VISIBLE
                    binding.errorGroup.isClickable = true
                    binding.errorText.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.moonlight)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GRAYED_OUT -> {
                    binding.errorGroup.visibility = View.VISIBLE
                    binding.errorGroup.isClickable = false
                    binding.errorText.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.grey)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GONE -> {
                    binding.errorGroup.visibility = View.GONE
                }
            }
        }
        observe(viewModel.rebootButtonState) { btnState ->
            when (btnState) {
                FirmwareUpdateViewModel.ButtonGroupState.ACTIVE -> {
                    binding.secondLabel.visibility = View.VISIBLE
                    binding.secondLabel.isClickable = true
                    binding.secondLabel.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.moonlight)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GRAYED_OUT -> {
                    binding.secondLabel.visibility = View.VISIBLE
                    binding.secondLabel.isClickable = false
                    binding.secondLabel.setTextColor(
                        ContextCompat.getColor(requireContext(), R.color.grey)
                    )
                }
                FirmwareUpdateViewModel.ButtonGroupState.GONE -> {
                    binding.secondLabel.visibility = View.GONE
                }
            }
        }
    }

    private fun observeHtmlContent() {
        observe(viewModel.htmlContent) { html ->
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
        observe(viewModel.disconnectedText) { text ->
            binding.titleText.text = text
        }
        observe(viewModel.isDisconnected) { isDisconnected ->
            binding.titleText.visibility = if (isDisconnected) View.VISIBLE else View.GONE
        }
    }

    private fun observeTitle() {
        observe(viewModel.title) { text ->
            binding.subtitleText.text = text
        }
    }

    private fun observeStatusText() {
        observe(viewModel.statusText) { text ->
            binding.errorText.text = text
        }
    }

    private fun observeImage() {
        observe(viewModel.image) { img ->
            binding.shareIcon.setImageDrawable(img)
        }
        observe(viewModel.shareText) { text ->
            binding.shareText.text = text
        }
    }

    private fun observeHeader() {
        observe(viewModel.footerText) { txt ->
            binding.footerText.text = txt
        }
    }

    private fun observeProgress() {
        // Each emission is a (label, progress) pair, so the bar and its label always change
        // together.
        observe(viewModel.progress) { (txt, progress) ->
            binding.loadingBar.progress = progress
            binding.firstLabel.text = txt
        }
    }

    private fun observeToasts() {
        // Each emission shows a new short toast, and repeated messages are not merged.
        observe(viewModel.toastMessage) { errorMessage ->
            Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun observeIntents() {
        // startActivity throws ActivityNotFoundException when no activity handles the intent.
        // Nothing here catches it.
        observe(viewModel.intents) { intent -> startActivity(intent) }
    }

    private fun observeUpdateInfo() {
        observe(viewModel.buttonAction) { uiInfoStatus ->
            when (uiInfoStatus) {
                is UiInfoStatus.UpdateAction -> {
                    binding.bottomLayout.visibility = View.VISIBLE
                    binding.progressGroup.visibility = View.VISIBLE
                }

                is UiInfoStatus.DriveAppAction.DriveAppUnknownAction -> {
                    binding.bottomLayout.visibility = View.GONE
                    binding.progressGroup.visibility = View.GONE
                }

                is UiInfoStatus.DriveAppAction.DriveAppUpToDateAction,
                is UiInfoStatus.DriveAppAction.DriveAppNewerAction,
                is UiInfoStatus.RebootAction -> {
                    binding.bottomLayout.visibility = View.VISIBLE
                    binding.progressGroup.visibility = View.GONE
                }

                is UiInfoStatus.HiddenAction -> {
                    // HiddenAction and RetryAction touch only headerLayout and leave the bottom
                    // groups as they were.
                    binding.headerLayout.visibility = View.GONE
                }

                is UiInfoStatus.RetryAction -> {
                    binding.headerLayout.visibility = View.VISIBLE
                }
            }
        }
        observe(viewModel.bannerState) { uiUpdateStatus ->
            when (uiUpdateStatus) {
                is UiUpdateStatus.CheckingBanner -> {
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.firmwareVersionGroup.visibility = View.VISIBLE
                    binding.updateInfoStatusGroup.visibility = View.GONE
                    // showWarning is honoured only in CheckingBanner and IdleBanner.
                    // UpdatingBanner and FailedBanner always hide the warning group.
                    binding.updateInfoWarningGroup.visibility = if (uiUpdateStatus.showWarning) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.loadingBar.visibility = View.GONE
                    binding.firstLabel.visibility = View.GONE
                    binding.actionIcon.visibility = View.GONE
                }

                is UiUpdateStatus.IdleBanner -> {
                    // IdleBanner hides bottomLayout even if buttonAction showed it just before.
                    binding.bottomLayout.visibility = View.GONE
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.firmwareVersionGroup.visibility = View.VISIBLE
                    binding.updateInfoStatusGroup.visibility = View.VISIBLE
                    binding.updateInfoWarningGroup.visibility = if (uiUpdateStatus.showWarning) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    binding.contentGroup.visibility = View.GONE
                    binding.loadingBar.visibility = View.VISIBLE
                    binding.firstLabel.visibility = View.VISIBLE
                    binding.actionIcon.visibility = View.GONE
                }

                is UiUpdateStatus.UpdatingBanner -> {
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.updateInfoWarningGroup.visibility = View.GONE
                    binding.firmwareVersionGroup.visibility = View.VISIBLE
                    binding.updateInfoStatusGroup.visibility = View.VISIBLE
                    binding.loadingBar.visibility = View.VISIBLE
                    binding.firstLabel.visibility = View.GONE
                    binding.actionIcon.visibility = View.VISIBLE
                }

                is UiUpdateStatus.FailedBanner -> {
                    binding.headerLayout.visibility = View.VISIBLE
                    binding.contentGroup.visibility = View.VISIBLE
                    binding.firmwareVersionGroup.visibility = View.VISIBLE
                    binding.updateInfoWarningGroup.visibility = View.GONE
                    binding.updateInfoStatusGroup.visibility = View.VISIBLE
                    binding.loadingBar.visibility = View.GONE
                    binding.firstLabel.visibility = View.GONE
                    binding.actionIcon.visibility = View.GONE
                }
            }
        }
    }

    private fun observeLabels() {
        observe(viewModel.hintText) { text ->
            binding.hintText.text = text
        }
        observe(viewModel.thirdLabel) { text ->
            binding.thirdLabel.text = text
        }
        observe(viewModel.captionText) { text ->
            binding.captionText.text = text
        }
        observe(viewModel.deviceIcon) { image ->
            binding.thumbImage.layoutParams.height = image.height.toInt()
            binding.thumbImage.layoutParams.width = image.width.toInt()
            binding.thumbImage.setImageResource(image.iconRes)
            // Editing layoutParams in place does not trigger a layout pass. Without this call the
            // new size would only show after some other change.
            binding.thumbImage.requestLayout()
        }
    }

    private fun observePadding() {
        observe(viewModel.optionText) { (txt, bottomPadding) ->
            binding.optionText.text = txt
            // Left, top and right padding are forced to 0 here, replacing any padding set in the
            // layout.
            binding.optionText.setPadding(0, 0, 0, bottomPadding)
        }
    }

    private fun observeSubtitle() {
        observe(viewModel.noteText) { text ->
            binding.noteText.text = text
        }
    }

    private fun setClickListeners() {
        binding.errorText.setOnClickListener(::onInstallClicked)
        binding.progressText.setOnClickListener(::onRebootClicked)
        binding.backgroundImage.setOnClickListener(::onCancelClicked)
        binding.closeIcon.setOnClickListener(::onCheckUpdateClicked)
        binding.secondLabel.setOnClickListener(::onDiagnosticsClicked)
    }


    private fun onInstallClicked(view: View) {
        viewModel.onInstallClicked()
    }

    private fun onRebootClicked(view: View) {
        viewModel.onRebootClicked()
    }

    private fun onCancelClicked(view: View) {
        hostCallbacks.close()
    }
    private fun onCheckUpdateClicked(view: View) {
        hostCallbacks.checkForUpdate()
    }

    private fun onDiagnosticsClicked(view: View) {
        viewModel.onDiagnosticsClicked()
    }

    override fun onPause() {
        super.onPause()
        viewModel.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from activities started through intents, so the
        // navigation stays hidden on this screen.
        hostCallbacks.setNavVisible(false)
        viewModel.onResume()
    }

    override fun onStart() {
        super.onStart()
        viewModel.onPause()
    }

    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root must already carry a LayoutTransition from its layout. The getter returns null
        // otherwise, and this call then throws. CHANGING also animates size changes of children
        // that stay visible, not only views appearing or going.
        binding.root.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        viewModel.onViewCreated()
        // Static view settings go in before the observers are bound, so the first delivered text
        // is laid out with them.
        setupViews()
        bindObservers()
    }

    /**
     * attachToParent is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): ReaderBinding =
        ReaderBinding.inflate(inflater, container, false)

    override fun onDestroy() {
        super.onDestroy()
        viewModel.onDestroy()
    }


}
