package app.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.camera.settings.ApplicationComponents
import dagger.hilt.internal.GeneratedComponentManager
import com.jallalio.unleashed.R
import app.barcode.ui.BaseBarcodeViewModel.BarcodeUiState
import com.jallalio.unleashed.presentation.ui.fragments.main.barcodeManual.BarcodeManualViewModel

/**
 * Screen 24: a barcode typed by hand is sent to the unit; the line below shows the send state
 * (sending, sent, error) as BarcodeManualViewModel reports it.
 */
class BarcodeManualFragment : Fragment() {

    val viewModel: BarcodeManualViewModel by viewModels {
        // Built with its constructor arguments from the app's graph.
        ((requireActivity().application as GeneratedComponentManager<*>).generatedComponent() as ApplicationComponents)
            .viewModelFactory(defaultViewModelProviderFactory)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_barcode_manual, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val input = view.requireViewById<EditText>(R.id.manual_barcode_input)
        val stateText = view.requireViewById<TextView>(R.id.manual_barcode_state)
        view.requireViewById<Button>(R.id.manual_barcode_send).setOnClickListener { send(input) }
        input.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEND).also { if (it) send(input) }
        }
        viewModel.uiState.observe(viewLifecycleOwner) { state -> stateText.setText(stateTexts.getValue(state)) }
    }

    /** The line each send state shows. */
    private val stateTexts = mapOf(
        BarcodeUiState.OFF to R.string.manual_barcode_state_off,
        BarcodeUiState.IDLE to R.string.manual_barcode_state_idle,
        BarcodeUiState.SCANNING to R.string.scanning,
        BarcodeUiState.SENDING to R.string.manual_barcode_state_sending,
        BarcodeUiState.SENT_EQUAL_CURRENT to R.string.manual_barcode_state_sent,
        BarcodeUiState.ERROR to R.string.manual_barcode_state_error,
        BarcodeUiState.BARCODE_NOT_AVAILABLE to R.string.manual_barcode_state_not_available,
        BarcodeUiState.PERMISSION_DENIED to R.string.manual_barcode_state_permission_denied
    )

    private fun send(input: EditText) {
        val barcode = input.text.toString().trim()
        // An empty field sends nothing; an accepted send clears the field for the next code.
        if (barcode.isNotEmpty() && viewModel.sendBarcode(barcode)) {
            input.text.clear()
        }
    }
}
