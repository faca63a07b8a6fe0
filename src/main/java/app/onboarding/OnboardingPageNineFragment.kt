/*
 * Drives an onboarding step that reports which scanning requirements are still unmet and offers
 * two exits. Once the view exists, a coroutine collects the requirements flow while the fragment
 * is resumed and feeds each emission into the caption and note views. The action button opens the
 * add screen with a plain start. Tapping the status text makes the virtual controller the active
 * device and relaunches the main screen as the root of a fresh task.
 */
package app.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.devices.ResourceProvider
import app.devices.UnleashedManager
import app.gallery.BleRequestManager
import app.gallery.RequirementsManager
import app.ui.BindingFragment
import app.ui.binding.GuidedDetailBinding
import app.unleashed.VirtualCameraController
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.AddUnleashedActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Onboarding page nine: shows which requirements are still missing and leads
 * either to adding an Unleashed or on to the main screen.
 */
class OnboardingPageNineFragment : BindingFragment<GuidedDetailBinding>() {

    /**
     * Field-injected; reading any of these before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mainRepository: UnleashedManager

    @Inject
    lateinit var resourcesManager: ResourceProvider

    @Inject
    lateinit var requirementsManager: RequirementsManager

    @Inject
    lateinit var virtualUnleashed: VirtualCameraController

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Watch the requirements while resumed
        checkAllRequirements()

        // Set up click listeners
        requireBinding.actionButton.setOnClickListener(::onAddUnleashedClick)
        requireBinding.statusText.setOnClickListener(::onContinueClick)
        requireBinding.statusText.text = resourcesManager.getString(R.string.already_added)
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): GuidedDetailBinding {
        return GuidedDetailBinding.inflate(inflater, container, false)
    }

    private  fun checkAllRequirements() {
        lifecycleScope.launch {
            // Collection restarts on every resume and is cancelled when the fragment drops below
            // resumed, so state changed elsewhere, such as in system settings, is read again on
            // return.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // Each emission is destructured into three parts; Bluetooth counts as on only when
                // its state is ALREADY_ENABLED, and any other state is treated as off.
                requirementsManager.askRequirementsForScanning(false).collect { (hasPermissions, bleState, gpsOn) ->
                    updateCheckpointViews(hasPermissions, bleState == BleRequestManager.BleEnableState.ALREADY_ENABLED, gpsOn)
                }
            }
        }
    }

    private fun updateCheckpointViews(hasPermissions: Boolean, alreadyOn: Boolean, gpsOn: Boolean) {
        if (hasPermissions && alreadyOn && gpsOn) {
            requireBinding.captionText.visibility = View.GONE
            requireBinding.noteText.visibility = View.GONE
        } else {
            requireBinding.captionText.visibility = View.VISIBLE
            requireBinding.noteText.visibility = View.VISIBLE
            // Branch order matters: the first three branches match when exactly one requirement is
            // off, the next three when exactly one is on. Example: permissions granted, Bluetooth
            // off and location on fails the first test and matches the second, giving
            // bluetooth_disabled.
            val resId = when {
                hasPermissions && alreadyOn -> R.string.location_disabled
                hasPermissions && gpsOn -> R.string.bluetooth_disabled
                alreadyOn && gpsOn -> R.string.permissions_not_granted
                hasPermissions -> R.string.location_and_bluetooth_disabled
                alreadyOn -> R.string.location_and_permissions_disabled
                gpsOn -> R.string.bluetooth_and_permissions_disabled
                else -> R.string.all_disabled
            }
            requireBinding.noteText.text = resourcesManager.getString(resId)
        }
    }

    private fun onAddUnleashedClick(v: View) {
        openAddUnleashedActivity()
    }

    private fun onContinueClick(v: View) {
        openMainActivity()
    }

    private fun openAddUnleashedActivity() {
        startActivity(Intent(context, AddUnleashedActivity::class.java))
    }

    private fun openMainActivity() {
        mainRepository.setActiveUnleashed(virtualUnleashed)
        val i = Intent(requireContext(), MainActivity::class.java)
        // These flags discard the existing task so the main screen starts as its only activity;
        // finishAffinity then also finishes the hosting activity and any below it that share its
        // affinity.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(i)
        requireActivity().finishAffinity()
    }
}
