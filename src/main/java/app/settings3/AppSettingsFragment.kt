/*
 * Runs a settings screen where the user sends logs and then, if that succeeds, can submit a
 * written explanation. Clicks go to the view model (sendLogs, submitExplanation) or to the
 * navigator, and the view model's status LiveData drives every view change through observeState.
 * setUp runs in onViewCreated after the base call, so the listeners and the observer are attached
 * once the view exists. The FAB is hidden again on every resume.
 */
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

class AppSettingsFragment : HiltSettingsFragment<AppSettingsViewModel, SettingsFormBinding>() {

    override val viewModel: AppSettingsViewModel by viewModels()

    /**
     * attachToParent is false because a fragment's view is returned unattached and added to the
     * container by the framework.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): SettingsFormBinding {
        return SettingsFormBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setUp()
    }

    override fun onResume() {
        super.onResume()
        // Placed in onResume rather than setUp so the hide is reapplied each time the fragment
        // returns to the foreground.
        navigator.setFabVisible(false)
    }

    private fun setUp() {
        observeState()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        with(this.binding) {
            // submitError is the send-logs trigger; SENDING_LOG makes it unclickable, blocking a
            // second send while one is in progress.
            submitError.setOnClickListener {
                onSendLogsClick()
            }

            textClearButton.setOnClickListener {
                onCloseClick()
            }

            submitButton.setOnClickListener {
                // Inside with(), this is the binding, so the current binding is passed on to read
                // the input field.
                onSendExplanationClick(this)
            }
        }
    }

    private fun onSendLogsClick() {
        viewModel.sendLogs()
    }

    private fun onCloseClick() {
        navigator.navigateUp()
    }

    private fun onSendExplanationClick(binding: SettingsFormBinding) {
        // With ?., a missing EditText passes null text to the view model instead of throwing; the
        // view model decides what to do with null or empty text.
        val editText = binding.inputContainer.editText
        viewModel.submitExplanation(editText?.text)
    }

    private fun observeState() {
        // Each branch sets the clickability and visibility of the widgets it handles, so the
        // layout follows the latest status whatever status came before.
        observe(viewModel.statusLiveData) { status ->
            when (status) {
                // This is the only state that shows the explanation input and submit button, so an
                // explanation can follow only a successful log send.
                SENT_LOGS -> {
                    with(binding) {
                        submitError.isClickable = true
                        linkHelpImageView.isVisible = false
                        textHelp.isVisible = true
                        submitProgress.isVisible = false
                        textHelp.setImageResource(2131165331)
                        inputContainer.isVisible = true
                        submitButton.isVisible = true
                    }
                }
                // Shows a different image from the success states and hides the input; submitError
                // stays clickable, so the user can trigger another send.
                FAILED_TO_SEND_LOGS -> {
                    with(binding) {
                        submitError.isClickable = true
                        linkHelpImageView.isVisible = false
                        textHelp.isVisible = true
                        submitProgress.isVisible = false
                        textHelp.setImageResource(2131165415)
                        inputContainer.isVisible = false
                        submitButton.isVisible = false
                    }
                }
                // Uses the same image as SENT_LOGS but hides the input again, so the same
                // explanation can't be submitted a second time.
                SENT_EXPLANATION -> {
                    with(binding) {
                        submitError.isClickable = true
                        linkHelpImageView.isVisible = false
                        textHelp.isVisible = true
                        submitProgress.isVisible = false
                        textHelp.setImageResource(2131165331)
                        inputContainer.isVisible = false
                        submitButton.isVisible = false
                    }
                }
                // Only the progress indicator is shown; the image is left unchanged because
                // textHelp is hidden.
                SENDING_LOG -> {
                    with(binding) {
                        submitError.isClickable = false
                        linkHelpImageView.isVisible = false
                        textHelp.isVisible = false
                        submitProgress.isVisible = true
                        inputContainer.isVisible = false
                        submitButton.isVisible = false
                    }
                }
                // The starting layout shows only the help link image, with no result image,
                // progress indicator or input.
                AppSettingsViewModel.AppSettingsSendStatus.INITIAL -> {
                    with(binding) {
                        submitError.isClickable = true
                        linkHelpImageView.isVisible = true
                        textHelp.isVisible = false
                        submitProgress.isVisible = false
                        inputContainer.isVisible = false
                        submitButton.isVisible = false
                    }
                }
            }
        }
    }
}
