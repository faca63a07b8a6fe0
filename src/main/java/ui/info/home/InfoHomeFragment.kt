/*
 * Drives a screen for sending logs and an optional written explanation. The view model owns all
 * state and this fragment only renders it. Clicks are forwarded to view model calls, and LiveData
 * observers push the results back into the shared binding: text, clipboard copies, navigation, and
 * a visibility set for each send status. onViewCreated calls initViews, which sets the manual
 * group's visibility, attaches click listeners, then starts the observers.
 */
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
import app.ui.base.BaseViewModelFragment

class InfoHomeFragment : BaseViewModelFragment<InfoHomeViewModel, FormScreenBinding>() {

    /**
     * The viewModels() delegate scopes the view model to this fragment, so its state survives
     * configuration changes while the view and binding are recreated.
     */
    override val viewModel: InfoHomeViewModel by viewModels()

    companion object {
        fun newInstance() = InfoHomeFragment()
    }

    private fun observeViewModel() {
        // The emitted value goes to launchFragment as the fragment id, always with the fixed
        // arguments true, false and null.
        observe(viewModel.messageResId) { fragmentId ->
            navigator.launchFragment(fragmentId, true, false, null)
        }

        observe(viewModel.explanationText) {
            // editText is nullable, so if the input layout holds no edit text the explanation text
            // is silently dropped.
            binding.inputLayout.editText?.setText(it)
        }

        observe(viewModel.resultMessage) {
            binding.footerText.text = it
        }

        observe(viewModel.sessionIdLiveData) {
            // The clipboard lookup can return null; the copy is then skipped, but the toast below
            // still claims success.
            val clipboard = ContextCompat.getSystemService(requireContext(), ClipboardManager::class.java)
            val clip = ClipData.newPlainText("text", it)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(requireContext(), getString(R.string.session_id_copied_to_clipboard), Toast.LENGTH_SHORT).show()
        }

        // Shows the views that belong to the current log sending state
        observe(viewModel.statusLiveData) { section ->
            when (section) {
                // Every branch sets the same eight properties (detailText clickability plus seven
                // visibilities), so the screen depends only on the current status and not on
                // whichever status came before.
                InfoHomeViewModel.SendStatus.INITIAL -> {
                    binding.detailText.isClickable = true
                    binding.fifthIcon.visibility = View.VISIBLE
                    binding.logoImage.visibility = View.GONE
                    binding.progressBar.visibility = View.GONE
                    binding.inputLayout.visibility = View.GONE
                    binding.actionButton.visibility = View.GONE
                    binding.footerText.visibility = View.GONE
                    binding.sideIconThree.visibility = View.GONE
                }

                InfoHomeViewModel.SendStatus.SENDING_LOG -> {
                    // Disabling detailText while sending blocks sendLog from being triggered again
                    // until a later status re-enables it.
                    binding.detailText.isClickable = false
                    binding.fifthIcon.visibility = View.GONE
                    binding.logoImage.visibility = View.GONE
                    binding.progressBar.visibility = View.VISIBLE
                    binding.inputLayout.visibility = View.GONE
                    binding.actionButton.visibility = View.GONE
                    binding.footerText.visibility = View.GONE
                    binding.sideIconThree.visibility = View.GONE
                }

                InfoHomeViewModel.SendStatus.SENT_LOGS -> {
                    binding.detailText.isClickable = true
                    binding.fifthIcon.visibility = View.GONE
                    binding.logoImage.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.GONE
                    binding.logoImage.setImageResource(R.drawable.png_complete_01)
                    // Only SENT_LOGS reveals the input and action button, so an explanation can be
                    // submitted only after a successful log send.
                    binding.inputLayout.visibility = View.VISIBLE
                    binding.actionButton.visibility = View.VISIBLE
                    binding.footerText.visibility = View.VISIBLE
                    binding.sideIconThree.visibility = View.VISIBLE
                }

                InfoHomeViewModel.SendStatus.FAILED_TO_SEND_LOGS -> {
                    binding.detailText.isClickable = true
                    binding.fifthIcon.visibility = View.GONE
                    binding.logoImage.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.GONE
                    // On failure the error image shows and detailText becomes clickable again,
                    // letting the user retry sendLogs.
                    binding.logoImage.setImageResource(R.drawable.png_error_01)
                    binding.inputLayout.visibility = View.GONE
                    binding.actionButton.visibility = View.GONE
                    binding.footerText.visibility = View.GONE
                    binding.sideIconThree.visibility = View.GONE
                }

                InfoHomeViewModel.SendStatus.SENT_EXPLANATION -> {
                    binding.detailText.isClickable = true
                    binding.fifthIcon.visibility = View.GONE
                    binding.logoImage.visibility = View.VISIBLE
                    binding.progressBar.visibility = View.GONE
                    binding.logoImage.setImageResource(R.drawable.png_complete_01)
                    binding.inputLayout.visibility = View.GONE
                    binding.actionButton.visibility = View.GONE
                    // After the explanation is sent, the footer and sideIconThree stay visible so
                    // the session id can still be copied.
                    binding.footerText.visibility = View.VISIBLE
                    binding.sideIconThree.visibility = View.VISIBLE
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
        // Whether this click does anything depends on the isClickable value the status observer
        // sets.
        binding.detailText.setOnClickListener { sendLog(it) }
        binding.actionButton.setOnClickListener { sendExplanation(it) }
        // Both sideIconThree and footerText lead to the same session id publish, which ends in the
        // clipboard observer above.
        binding.sideIconThree.setOnClickListener { publishSessionId(it) }
        binding.footerText.setOnClickListener { publishSessionId(it) }
    }

    private fun navigate(viewRef: View) {
        navigator.navigateUp()
    }

    private fun showHelpDialog(viewRef: View) {
        viewModel.showHelpDialog()
    }

    private fun showInfoDialog(viewRef: View) {
        viewModel.showInfoDialog()
    }

    private fun showConfirmDialog(viewRef: View) {
        viewModel.showConfirmDialog()
    }

    private fun showErrorDialog(viewRef: View) {
        viewModel.showErrorDialog()
    }

    private fun sendLog(viewRef: View) {
        viewModel.sendLogs()
    }

    private fun sendExplanation(viewRef: View) {
        // The raw, possibly null Editable is passed on unchanged; any trimming or empty check is
        // left to the view model.
        viewModel.submitExplanation(binding.inputLayout.editText?.text)
    }

    private fun publishSessionId(view: View) {
        viewModel.publishSessionId()
    }

    private fun loadSupportLink(view: View) {
        val settingsUrl = getString(R.string.info_supportUrl)
        // An implicit ACTION_VIEW intent lets the system choose which app opens the support URL
        // taken from string resources.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(settingsUrl))
        startActivity(intent)
    }

    private fun initViews() {
        showManualText()
        // setOnClickListener marks a view clickable, so listeners are attached before the
        // observers, leaving the status-driven isClickable values in place.
        setClickListeners()
        observeViewModel()
    }

    private fun showManualText() {
        // isEntagged is read only here, once per view creation. A later change to it does not
        // affect the group until the view is rebuilt.
        binding.group.visibility = if (viewModel.isEntagged) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Applied on every resume rather than once, so this top-level screen keeps the drawer
        // (and no back button) whenever it returns to the foreground.
        navigator.setFabVisible(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FormScreenBinding {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return FormScreenBinding.inflate(inflater, container, false)
    }
}
