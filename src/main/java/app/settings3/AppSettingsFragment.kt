package app.settings3

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.ui.binding.SettingsFormBinding
import com.jallalio.unleashed.presentation.ui.fragments.info.settings.app.AppSettingsViewModel
import com.jallalio.unleashed.presentation.ui.fragments.info.settings.app.AppSettingsViewModel.AppSettingsSendStatus.FAILED_TO_SEND_LOGS
import com.jallalio.unleashed.presentation.ui.fragments.info.settings.app.AppSettingsViewModel.AppSettingsSendStatus.SENDING_LOG
import com.jallalio.unleashed.presentation.ui.fragments.info.settings.app.AppSettingsViewModel.AppSettingsSendStatus.SENT_EXPLANATION
import com.jallalio.unleashed.presentation.ui.fragments.info.settings.app.AppSettingsViewModel.AppSettingsSendStatus.SENT_LOGS

/**
 * Each status branch below sets the visibility of every view, so the screen never depends on the
 * previous status; a new view must be handled in all five branches.
 */
class AppSettingsFragment : HiltSettingsFragment<AppSettingsViewModel, SettingsFormBinding>() {

    /**
     * Scoped to this fragment and created lazily on first access.
     */
    override val viewModel: AppSettingsViewModel by viewModels()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): SettingsFormBinding {
        // The fragment framework attaches the returned view itself, so attachToParent stays false.
        return SettingsFormBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setUp reads the binding, so it runs only once the view exists.
        setUp()
    }

    override fun N0() {
        super.N0()
        settingsHost().setActive(false)
    }

    private fun setUp() {
        observeState()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        with(this.requireBinding()) {
            // errorText is the send-logs trigger; SENDING_LOG makes it unclickable, blocking a
            // second send while one is in progress.
            errorText.setOnClickListener {
                onSendLogsClick()
            }

            clearIcon.setOnClickListener {
                onCloseClick()
            }

            sendExplanationButton.setOnClickListener {
                onSendExplanationClick(this)
            }
        }
    }

    private fun onSendLogsClick() {
        viewModel.sendLogs()
    }

    private fun onCloseClick() {
        settingsHost().close()
    }

    private fun onSendExplanationClick(binding: SettingsFormBinding) {
        val editText = binding.explanationTextInputLayout.editText
        // editText may be null, so null text can reach submitExplanation.
        viewModel.submitExplanation(editText?.text)
    }

    private fun observeState() {
        observe(viewModel.statusLiveData) { status ->
            when (status) {
                SENT_LOGS -> {
                    with(requireBinding()) {
                        errorText.isClickable = true
                        shareLogChevron.isVisible = false
                        logSuccessImageview.isVisible = true
                        sendingProgressBar.isVisible = false
                        // Same image as SENT_EXPLANATION; FAILED_TO_SEND_LOGS sets a different
                        // one.
                        logSuccessImageview.setImageResource(2131165331)
                        // The explanation input and its button appear only after logs were sent
                        // successfully.
                        explanationTextInputLayout.isVisible = true
                        sendExplanationButton.isVisible = true
                    }
                }
                FAILED_TO_SEND_LOGS -> {
                    with(requireBinding()) {
                        errorText.isClickable = true
                        shareLogChevron.isVisible = false
                        logSuccessImageview.isVisible = true
                        sendingProgressBar.isVisible = false
                        logSuccessImageview.setImageResource(2131165415)
                        explanationTextInputLayout.isVisible = false
                        sendExplanationButton.isVisible = false
                    }
                }
                SENT_EXPLANATION -> {
                    with(requireBinding()) {
                        errorText.isClickable = true
                        shareLogChevron.isVisible = false
                        logSuccessImageview.isVisible = true
                        sendingProgressBar.isVisible = false
                        logSuccessImageview.setImageResource(2131165331)
                        explanationTextInputLayout.isVisible = false
                        sendExplanationButton.isVisible = false
                    }
                }
                // No image is set here; the image view is hidden and keeps its last image.
                SENDING_LOG -> {
                    with(requireBinding()) {
                        errorText.isClickable = false
                        shareLogChevron.isVisible = false
                        logSuccessImageview.isVisible = false
                        sendingProgressBar.isVisible = true
                        explanationTextInputLayout.isVisible = false
                        sendExplanationButton.isVisible = false
                    }
                }
                AppSettingsViewModel.AppSettingsSendStatus.INITIAL -> {
                    with(requireBinding()) {
                        errorText.isClickable = true
                        // The chevron shows only before any send has started.
                        shareLogChevron.isVisible = true
                        logSuccessImageview.isVisible = false
                        sendingProgressBar.isVisible = false
                        explanationTextInputLayout.isVisible = false
                        sendExplanationButton.isVisible = false
                    }
                }
            }
        }
    }
}
