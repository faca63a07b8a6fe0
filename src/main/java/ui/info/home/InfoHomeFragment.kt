package ui.info.home

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.viewModels
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.info.home.InfoHomeViewModel
import app.ui.binding.FormScreenBinding

class InfoHomeFragment : BaseFragment<InfoHomeViewModel, FormScreenBinding>() {

    override val viewModel: InfoHomeViewModel by viewModels()

    companion object {
        fun create() = InfoHomeFragment()
    }

    private fun observeViewModel() {
        observe(viewModel.showDialog) { fragmentId ->
            navigator.navigateTo(fragmentId, true, false, null)
        }

        observe(viewModel.logs) {
            // Emitted logs replace whatever is currently in the explanation field.
            binding.explanationTextInputLayout.editText?.setText(it)
        }

        observe(viewModel.errorText) {
            binding.sessionId.text = it
        }

        // Each emitted session id is copied to the clipboard and announced with a toast. The id is
        // requested in publishSessionId, and the result only arrives here.
        observe(viewModel.sessionId) {
            // getSystemService can return null, and then the copy is skipped.
            val clipboard = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
            val clip = ClipData.newPlainText("text", it)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(requireContext(), getString(R.string.session_id_copied_to_clipboard), Toast.LENGTH_SHORT).show()
        }

        // Shows the views that belong to the current log sending state
        observe(viewModel.sectionLiveData) { section ->
            when (section) {
                // Each branch sets every view, so a state fully defines the screen no matter which
                // state came before.
                InfoHomeViewModel.LogState.INITIAL -> {
                    binding.detailText.isClickable = true
                    binding.shareLogChevron.visibility = View.VISIBLE
                    binding.logSuccessImageview.visibility = View.GONE
                    binding.sendingProgressBar.visibility = View.GONE
                    binding.explanationTextInputLayout.visibility = View.GONE
                    binding.sendExplanationButton.visibility = View.GONE
                    binding.sessionId.visibility = View.GONE
                    binding.sessionIdCopy.visibility = View.GONE
                }

                InfoHomeViewModel.LogState.SENDING_LOG -> {
                    // Making the detail text unclickable while sending stops sendLog from being
                    // started again until this state is left.
                    binding.detailText.isClickable = false
                    binding.shareLogChevron.visibility = View.GONE
                    binding.logSuccessImageview.visibility = View.GONE
                    binding.sendingProgressBar.visibility = View.VISIBLE
                    binding.explanationTextInputLayout.visibility = View.GONE
                    binding.sendExplanationButton.visibility = View.GONE
                    binding.sessionId.visibility = View.GONE
                    binding.sessionIdCopy.visibility = View.GONE
                }

                InfoHomeViewModel.LogState.SENT_LOGS -> {
                    binding.detailText.isClickable = true
                    binding.shareLogChevron.visibility = View.GONE
                    binding.logSuccessImageview.visibility = View.VISIBLE
                    binding.sendingProgressBar.visibility = View.GONE
                    // The same image view shows both success and error, so its icon is set again
                    // in every state that shows it.
                    binding.logSuccessImageview.setImageResource(R.drawable.png_complete_01)
                    binding.explanationTextInputLayout.visibility = View.VISIBLE
                    binding.sendExplanationButton.visibility = View.VISIBLE
                    binding.sessionId.visibility = View.VISIBLE
                    binding.sessionIdCopy.visibility = View.VISIBLE
                }

                InfoHomeViewModel.LogState.FAILED_TO_SEND_LOGS -> {
                    binding.detailText.isClickable = true
                    binding.shareLogChevron.visibility = View.GONE
                    binding.logSuccessImageview.visibility = View.VISIBLE
                    binding.sendingProgressBar.visibility = View.GONE
                    binding.logSuccessImageview.setImageResource(R.drawable.png_error_01)
                    binding.explanationTextInputLayout.visibility = View.GONE
                    binding.sendExplanationButton.visibility = View.GONE
                    binding.sessionId.visibility = View.GONE
                    binding.sessionIdCopy.visibility = View.GONE
                }

                // Hiding the input and send button once the explanation is sent keeps it from
                // being sent twice, while the session id stays reachable.
                InfoHomeViewModel.LogState.SENT_EXPLANATION -> {
                    binding.detailText.isClickable = true
                    binding.shareLogChevron.visibility = View.GONE
                    binding.logSuccessImageview.visibility = View.VISIBLE
                    binding.sendingProgressBar.visibility = View.GONE
                    binding.logSuccessImageview.setImageResource(R.drawable.png_complete_01)
                    binding.explanationTextInputLayout.visibility = View.GONE
                    binding.sendExplanationButton.visibility = View.GONE
                    binding.sessionId.visibility = View.VISIBLE
                    binding.sessionIdCopy.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun setClickListeners() {
        binding.headingText.setOnClickListener { showHelpDialog(it) }
        binding.sideIconTwo.setOnClickListener { navigate(it) }
        binding.titleText.setOnClickListener { showInfoDialog(it) }
        binding.noteText.setOnClickListener { showConfirmDialog(it) }
        binding.subtitleText.setOnClickListener { showErrorDialog(it) }
        binding.captionText.setOnClickListener { loadSupportLink(it) }
        binding.detailText.setOnClickListener { sendLog(it) }
        binding.sendExplanationButton.setOnClickListener { sendExplanation(it) }
        binding.sessionIdCopy.setOnClickListener { publishSessionId(it) }
        // The session id text and its copy icon trigger the same request.
        binding.sessionId.setOnClickListener { publishSessionId(it) }
    }

    private fun navigate(viewRef: View) {
        navigator.navigateBack()
    }

    private fun showHelpDialog(viewRef: View) {
        viewModel.showHelp()
    }

    private fun showInfoDialog(viewRef: View) {
        viewModel.showInfo()
    }

    private fun showConfirmDialog(viewRef: View) {
        viewModel.showConfirm()
    }

    private fun showErrorDialog(viewRef: View) {
        viewModel.showError()
    }

    private fun sendLog(viewRef: View) {
        viewModel.sendLog()
    }

    private fun sendExplanation(viewRef: View) {
        // Passes the field's Editable, or null if the layout has no EditText.
        viewModel.sendExplanation(binding.explanationTextInputLayout.editText?.text)
    }

    private fun publishSessionId(view: View) {
        viewModel.getSessionId()
    }

    private fun loadSupportLink(view: View) {
        val settingsUrl = getString(R.string.info_supportUrl)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(settingsUrl))
        startActivity(intent)
    }

    /**
     * Listeners and observers are attached on each view creation. The manual text group is shown
     * or hidden only here, so a later change in isEntagged shows up only when the view is
     * recreated.
     */
    private fun initViews() {
        showManualText()
        setClickListeners()
        observeViewModel()
    }

    private fun showManualText() {
        binding.manualTextviewGroup.visibility = if (viewModel.isEntagged()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume rather than once, so the back button stays hidden whenever this
        // screen returns to the foreground.
        navigator.setBackButtonVisible(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FormScreenBinding {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        return FormScreenBinding.inflate(inflater, container, false)
    }
}
