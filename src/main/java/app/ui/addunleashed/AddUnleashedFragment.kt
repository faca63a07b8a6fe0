/*
 * Shows a checkpoint card whose third checkpoint tracks the scanning requirements: storage,
 * Bluetooth and GPS. While the fragment is resumed, it collects the requirement flow. On each
 * emission it either hides the hint or shows a message chosen by which requirements are unmet. The
 * host activity, captured in onAttach as AddUnleashedActivityCallback, receives the "SEARCH"
 * navigation, and the back label finishes that activity.
 */
package app.ui.addunleashed


import com.jallalio.unleashed.R
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment as BaseViewModelFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.devices.ResourceProvider
import app.gallery.BleRequestManager
import app.gallery.RequirementsManager
import app.main2.AddUnleashedActivityCallback
import app.ui.binding.DetailCardBinding
import javax.inject.Inject
import kotlinx.coroutines.launch

class AddUnleashedFragment : BaseViewModelFragment() {
    /**
     * Null until onCreateView. Every access goes through ?., so UI updates made without a binding
     * do nothing.
     */
    private var binding: DetailCardBinding? = null
    @Inject lateinit var requirementsManager: RequirementsManager
    @Inject lateinit var resourcesManager: ResourceProvider
    lateinit var mAddUnleashedActivityCallback: AddUnleashedActivityCallback

    /**
     * attachToParent is false because the fragment framework adds the returned root to the
     * container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DetailCardBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
        checkAllRequirements()
    }

    /**
     * Collects [RequirementsManager.checkRequirements] while the fragment is resumed
     * and reflects every emission in the UI.
     */
    private fun checkAllRequirements() {
        // repeatOnLifecycle cancels the collection when the fragment drops below RESUMED and
        // starts a fresh one on each resume, so the state is re-evaluated whenever the screen
        // comes back.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Bluetooth counts as met only for ALREADY_ENABLED; any other BleEnableState keeps
                // the hint visible.
                requirementsManager.askRequirementsForScanning(false).collect { (hasStorage, bleState, hasGps) ->
                    applyRequirementState(
                        hasStorage = hasStorage,
                        hasBluetooth = bleState == BleRequestManager.BleEnableState.ALREADY_ENABLED,
                        hasGps = hasGps
                    )
                }
            }
        }
    }

    /**
     * Hides the checkpoint hint when all three requirements are met; otherwise shows it
     * with a message that depends on which requirements are still unmet.
     */
    private fun applyRequirementState(hasStorage: Boolean, hasBluetooth: Boolean, hasGps: Boolean) {
        binding?.apply {
            val allMet = hasStorage && hasBluetooth && hasGps

            if (allMet) {
                checkpoint3Textview.visibility = View.GONE
                checkpoint3DetailTextview.visibility = View.GONE
            } else {
                checkpoint3Textview.visibility = View.VISIBLE
                checkpoint3DetailTextview.visibility = View.VISIBLE
                // Cases with two requirements met are tested before single ones. For example,
                // (storage true, Bluetooth false, GPS true) must reach bluetooth_is_turned_off
                // rather than the later hasStorage-only branch. else is reached only when all
                // three are false.
                val messageId = when {
                    hasStorage && hasBluetooth -> R.string.gps_is_turned_off
                    hasStorage && hasGps -> R.string.bluetooth_is_turned_off
                    hasBluetooth && hasGps -> R.string.turn_on_location_and_try_agai
                    hasStorage -> R.string.both_gps_and_bluetooth_are_turned_off
                    hasBluetooth -> R.string.both_location_and_gps_are_turned_off
                    hasGps -> R.string.both_location_and_bluetooth_are_turned_off
                    else -> R.string.turn_on_gps_and_try_again // fallback
                }
                checkpoint3DetailTextview.text = resourcesManager.getString(messageId)
            }
        }
    }

    private fun bindClickListeners() {
        binding?.labelOne?.setOnClickListener(::onBackClicked)
        binding?.confirmButton?.setOnClickListener(::onSearchClicked)
    }

    /**
     * Casts the callback to Activity, so this works only when the attached host is an Activity.
     */
    private fun onBackClicked(view: View) {
        (mAddUnleashedActivityCallback as Activity).finish()
    }

    private fun onSearchClicked(view: View) {
        mAddUnleashedActivityCallback.navigateTo("SEARCH")
    }

    /**
     * Runs before onCreateView, so the lateinit callback is set before any click listener exists.
     * A host that does not implement AddUnleashedActivityCallback makes this cast throw
     * ClassCastException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mAddUnleashedActivityCallback = context as AddUnleashedActivityCallback
    }
}

/** detail_card holds three checkpoints under the back label (labelOne): labelTwo/labelThree,
 * labelFour/labelFive and the third, title and detail, labelSix/labelSeven. */
private val DetailCardBinding.checkpoint3Textview: TextView get() = labelSix
private val DetailCardBinding.checkpoint3DetailTextview: TextView get() = labelSeven
