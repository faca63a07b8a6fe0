package app.nortetia.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.camera.settings.ApplicationComponents
import dagger.hilt.internal.GeneratedComponentManager
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.main.norteTia.NorteTiaViewModel
import feature.unlock.FeatureStatus

/**
 * Screen 28: NFC tag to barcode. While scanning, NorteTiaViewModel's NfcTagCollector sends each
 * tag read to the unit as a barcode. The scan button works only while the unit's licence for the
 * feature is in force (unlocked, in its remaining days or in the grace period).
 */
class NorteTiaFragment : Fragment() {

    val viewModel: NorteTiaViewModel by viewModels {
        // Built with its constructor arguments from the app's graph.
        ((requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as ApplicationComponents)
            .viewModelFactory(defaultViewModelProviderFactory)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_norte_tia, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val statusText = view.requireViewById<TextView>(R.id.nfc_status_text)
        val instructions = view.requireViewById<TextView>(R.id.nfc_instructions)
        val stateText = view.requireViewById<TextView>(R.id.nfc_state_text)
        val actionButton = view.requireViewById<Button>(R.id.nfc_action_button)
        val lockedText = view.requireViewById<TextView>(R.id.nfc_locked_text)

        actionButton.setOnClickListener { viewModel.onNfcActionButtonClicked() }
        viewModel.nfcStatusText.observe(viewLifecycleOwner) { statusText.text = it }
        viewModel.instructionSpannable.observe(viewLifecycleOwner) { instructions.text = it }
        viewModel.nfcUiState.observe(viewLifecycleOwner) { state ->
            stateText.text = when (state) {
                is NorteTiaViewModel.UiState.SCANNED -> getString(R.string.scanned_text) + ": " + state.scannedValue
                null -> null
                else -> state.messageRes?.let(::getString)
            }
        }
        viewModel.featureBlockerStatus.observe(viewLifecycleOwner) { status ->
            // No status yet, not unlocked or expired: the feature stays blocked.
            val unlocked = when (status?.featureStatus) {
                is FeatureStatus.Remaining, is FeatureStatus.Elapsed, FeatureStatus.Permanent -> true
                else -> false
            }
            actionButton.isEnabled = unlocked
            lockedText.visibility = if (unlocked) View.GONE else View.VISIBLE
        }
    }
}
