/*
 * Shows a screen for managing paired devices and finding new ones. After the view is created, the
 * fragment fills in fixed texts, builds the adapters for the paired list and the found list, wires
 * the buttons, and then observes the view model. Each LiveData value is written straight into
 * views through the Views wrapper. Item taps and toggles are sent back to the view model, and some
 * taps go to the host navigator. The fragment's lifecycle callbacks are passed on to the view
 * model so it can pause, resume and cancel its work.
 */
package app.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import app.main2.MainNavigator
import app.devices.ResourceProvider
import app.devices.ThemeValues
import app.ui.binding.ListButtonBinding
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.manage.unleasheds.ManageUnleashedsViewModel
import app.camera.model.FoundUnleashed
import app.unleashed.Unleashed
import ui.adapters.DeviceListAdapter
import ui.adapters.ManageCameraListAdapter
import timber.log.Timber

class ManageUnleashedsFragment : ManageUnleashedsFragmentBase<ManageUnleashedsViewModel, ListButtonBinding>() {


    /**
     * Lateinit field for the paired-device list adapter. It is created in setupCameraList, and the
     * getUnleasheds observer uses it, so it must exist before observation starts.
     */
    private lateinit var currentUnleashedListAdapter: ManageCameraListAdapter

    /**
     * Lateinit field for the found-device list adapter. It is created in setupFoundList before the
     * getFoundDevices observer can call setDevices.
     */
    private lateinit var foundUnleashedListAdapter: DeviceListAdapter

    private fun foundDevicesOnClickListener(unleashed: FoundUnleashed) {
        viewModel.onDeviceFound(unleashed)
    }

    /**
     * Nothing in this class assigns this field. It must be set before onViewCreated, because
     * bindStaticTexts reads it at once, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var resourcesManager: ResourceProvider

    /**
     * Must be set before setupCameraList runs, because it is passed to ManageCameraListAdapter.
     */
    lateinit var colors: ThemeValues

    private val host: MainNavigator get() = navigator

    /** The screen's views, under the names this fragment uses, on list_layout_web (ListButtonBinding). */
    private inner class Views(b: ListButtonBinding) {
        val searchContainerLayout = b.headerWeb
        val headerText = b.headerWebText
        val icon = b.webIcon
        val unleashedListListview = b.headerList
        val tapToPairTextview = b.captionText
        val footerText = b.footerText
        val scanLocationExplanationLayout = b.panel
        val bleTurningOnIndicator = b.panelWebProgress
        val subtitleText = b.statusFirst
        val actionButton = b.actionButton
        val notShowingTextview = b.statusSecond
        val panelTitle = b.panelTitle
        val manageCameraListListview = b.mainList
    }

    /**
     * Builds a new Views wrapper on every access. It reads binding each time, so it is only usable
     * while the view exists.
     */
    private val B: Views get() = Views(binding)


    /**
     * The static header text set here is replaced whenever getTitleText emits.
     */
    private fun bindStaticTexts() {
        B.subtitleText.text = resourcesManager.getString(R.string.sub_manage_unleashed)
        B.headerText.text = resourcesManager.getString(R.string.title_manage_unleashed)

        // The adapters are built before observeViewModel runs because the observers call into
        // these lateinit adapters.
        setupCameraList()
        setupFoundList()
        setupClickListeners()
    }

    private fun showUnleashedDetails(unleashed: Unleashed) {
        // The device becomes the one screen 17 edits (removeUnleashed selects it as the DFU and
        // active unit) before the FAB is hidden and screen 17 is pushed onto the back stack.
        viewModel.removeUnleashed(unleashed)
        Timber.d("DfuUnleashed %s", unleashed.getAddress())
        host.setFabVisible(false)
        // 17: navigation target for the firmware update screen
        host.launchFragment(
            17,
            addToBackStack = true,
            animate = false,
            null
        )
    }


    private fun observeViewState() {
        // Maps each UI state to the visibility of four views. For example, TURNING_BLUETOOTH_ON
        // shows the explanation panel with its progress indicator and hides the search header.
        observeLiveData(viewModel.getUiState()) { state ->
            when (state) {

                ManageUnleashedsViewModel.UiState.SHOW_EXPLANATION -> {
                    B.searchContainerLayout.isVisible = false
                    B.scanLocationExplanationLayout.isVisible = true
                    B.notShowingTextview.isVisible = false
                    B.bleTurningOnIndicator.isVisible = false
                }
                ManageUnleashedsViewModel.UiState.SEARCHING ->                  {
                    B.searchContainerLayout.isVisible = true
                    B.scanLocationExplanationLayout.isVisible = false
                    B.notShowingTextview.isVisible = false
                    B.bleTurningOnIndicator.isVisible = false
                }

                // Same layout as SEARCHING, but it also shows the tappable text that opens screen
                // 21 through onNotNowClick.
                ManageUnleashedsViewModel.UiState.NOT_SHOWING_UNLEASHED -> {
                    B.searchContainerLayout.isVisible = true
                    B.scanLocationExplanationLayout.isVisible = false
                    B.notShowingTextview.isVisible = true
                    B.bleTurningOnIndicator.isVisible = false
                }

                ManageUnleashedsViewModel.UiState.TURNING_BLUETOOTH_ON -> {
                    B.searchContainerLayout.isVisible = false
                    B.scanLocationExplanationLayout.isVisible = true
                    B.notShowingTextview.isVisible = false
                    B.bleTurningOnIndicator.isVisible = true
                }
            }
        }

    }

    override val viewModel: ManageUnleashedsViewModel by viewModels()

    private fun observeViewModel() {
        observeLiveData(viewModel.getMessageEvent()) {
            Toast.makeText(requireContext(), it, Toast.LENGTH_LONG).show()
        }
        observeLiveData(viewModel.getExplanationText()) {
            B.panelTitle.text = it
        }
        observeLiveData(viewModel.getSubtitleText()) {
            B.footerText.text = it
        }
        observeLiveData(viewModel.getTitleText()) {
            B.headerText.text = it
        }
        // The paired list is hidden when the list is empty, but the adapter still gets the empty
        // list so that old rows are cleared.
        observeLiveData(viewModel.getUnleasheds()) {
            B.manageCameraListListview.isVisible = it.isNotEmpty()
            currentUnleashedListAdapter.setItems(it)
        }
        observeLiveData(viewModel.getFoundDevices()) { foundUnleashedsList ->
            Timber.i("found unleased observed ${foundUnleashedsList}")
            B.unleashedListListview.isVisible = foundUnleashedsList.isNotEmpty()
            B.tapToPairTextview.isVisible = foundUnleashedsList.isNotEmpty()
            // The count is formatted into the caption. For example, 3 found devices gives
            // msg_unleashed_found with 3. With 0 devices the caption is still formatted but is
            // hidden.
            B.tapToPairTextview.text = resourcesManager.getFormattedString(R.string.msg_unleashed_found, foundUnleashedsList.size)
            foundUnleashedListAdapter.setDevices(foundUnleashedsList)
        }



        observeViewState()
    }

    companion object {
        /**
         * Takes no arguments, so the new fragment gets no arguments Bundle.
         */
        fun create(): ManageUnleashedsFragment {
            return ManageUnleashedsFragment()
        }

    }

    private fun onPairedItemClicked(unleashed: Unleashed) {
        Timber.d("ManageCameraListAdapter.OnItemClickListener")
        showUnleashedDetails(unleashed)
    }


    /**
     * Forwards the row's toggle state unchanged to the view model.
     */
    private fun onPairedItemEnabled(unleashed: Unleashed, enabled: Boolean) {
       viewModel.setUnleashedConnection(unleashed, enabled)
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?) =
        ListButtonBinding.inflate(inflater, container, false)

    private fun setupClickListeners() {

        // Tapping the header icon navigates up through the host.
        B.icon.setOnClickListener {
            onExplainClick()
        }

        B.actionButton.setOnClickListener {
            onStartScanClick()
        }

        B.notShowingTextview.setOnClickListener {
            onNotNowClick()
        }
    }


    private fun onExplainClick() {
        host.navigateUp()

    }

    private fun onStartScanClick() {

        // Passes true to collectRequirements to start the scan flow.
        viewModel.collectRequirements(true)
    }

    private fun onNotNowClick() {
        host.setFabVisible(false)
        // 21: navigation target shown when a device is not listed
        host.launchFragment(
            21,
            addToBackStack = true,
            animate = false,
            null
        )
    }

    private fun setupCameraList() {
        val context = requireContext()
        currentUnleashedListAdapter = ManageCameraListAdapter(
            context,
            colors,
            ::onPairedItemClicked,
            ::onPairedItemEnabled
        )

        // Registers the paired list so that long presses open a context menu.
        B.manageCameraListListview.apply {
            this.adapter = currentUnleashedListAdapter
            registerForContextMenu(this)
        }
    }

    private fun setupFoundList() {
        val context = requireContext()
        foundUnleashedListAdapter = DeviceListAdapter(
            context,
            ::foundDevicesOnClickListener
        )

        B.unleashedListListview.apply {
            this.adapter = foundUnleashedListAdapter
        }
    }



    /**
     * The view model's pause runs after the fragment's own pause.
     */
    override fun onPause() {
        super.onPause()
        viewModel.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The FAB is hidden again on each resume, which keeps it hidden after coming back from
        // screens 17 and 21.
        host.setFabVisible(false)
        viewModel.onResume()
    }


    override fun onStop() {
        // Jobs are cancelled before super.onStop, so view-model work stops before the fragment
        // finishes stopping.
        viewModel.cancelJobs()
        super.onStop()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Binding and adapter setup must finish before observeViewModel registers observers.
        bindStaticTexts()
        observeViewModel()

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
