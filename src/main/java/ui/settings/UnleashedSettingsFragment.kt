/*
 * Shows a settings list rendered in a Compose view and forwards each switch, seekbar and click
 * event to the view model. It opens a destination whenever the view model emits a navigation
 * event. The view model listens for updates only between onStart and onStop. The binding's left
 * and right header images act as the close and reset buttons.
 */
package ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.devices.ResourceProvider
import app.settings2.UnleashedSettingsData
import android.widget.ImageView
import app.main2.MainNavigator
import app.ui.binding.ImageTextComposeBinding as FragmentUnleashedSettingsBinding
import fenlavex.BaseFragment as BaseBindingFragment
import com.jallalio.unleashed.presentation.ui.fragments.manage.unleashedSettings.UnleashedSettingsViewModel

class UnleashedSettingsFragment : BaseBindingFragment<UnleashedSettingsViewModel, FragmentUnleashedSettingsBinding>() {

    /**
     * viewModels() scopes the view model to this fragment, so it survives configuration changes
     * but not the fragment's removal.
     */
    val viewModel: UnleashedSettingsViewModel by viewModels()

    lateinit var settingsPreferences: ResourceProvider

    override fun onStart() {
        super.onStart()
        // Paired with stopListening in onStop, so updates arrive only while the fragment is
        // started.
        viewModel.startListening()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        observeNavigation()
    }

    private fun observeNavigation() {
        observe(viewModel.navigationEvents) {
            // 26 is the navigator's destination index for the screen to open
            navigator.launchFragment(
                26,
                true,
                false,
                it.arguments
            )
        }
    }

    private fun initUI() {
        binding.composeView.setContent {
            // The handlers are passed as function references, so the composable calls back into
            // this fragment, which forwards each event to the view model unchanged.
            settingList(
                settings = viewModel.settingsData,
                onSettingSwitchChanged = ::onSwitchCheckChanged,
                onSettingSeekbarChanged = ::onSettingSeekbarChanged,
                onSettingClicked = ::onSettingClicked
            )

        }

        binding.closeButton.setOnClickListener{
            navigator.navigateUp()
        }

        binding.resetButton.setOnClickListener {
            // close() resolves to navigateUp, so this button has the same effect as closeButton.
            navigator.close()
        }
    }

    private fun onSettingClicked(it: UnleashedSettingsData){
        viewModel.onSettingClicked(it)
    }

    private fun onSettingSeekbarChanged(it: UnleashedSettingsData, value: Int) {
        viewModel.onSettingValueChanged(it, value)
    }

    private fun onSwitchCheckChanged(it: UnleashedSettingsData, checked: Boolean) {
        viewModel.onSettingSwitchChanged(it, checked)
    }

    override fun onStop() {
        super.onStop()
        viewModel.stopListening()
    }

    /**
     * attachToParent is false because the fragment framework attaches the returned root view
     * itself.
     */
    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?
    ) = FragmentUnleashedSettingsBinding.inflate(inflater, parent, false)
}

/** The screen's header icons: back (leftImage) and close (rightImage); label holds the title. */
private val FragmentUnleashedSettingsBinding.closeButton: ImageView get() = leftImage
private val FragmentUnleashedSettingsBinding.resetButton: ImageView get() = rightImage

/** Leaves the unit-settings screen. */
private fun MainNavigator.close() = navigateUp()
