/*
 * Drives a screen with two lists from a view model: accessories found by a scan and accessories
 * already paired. On view creation it passes an optional label from the fragment arguments to
 * loadUnleashed, builds both adapters, wires the two header icons and subscribes to the view
 * model's live data. Those updates then toggle view visibility and feed the adapters. Row actions
 * go back to the view model, by item for scan rows and by position for paired rows. Observing
 * starts in every onResume, and listening stops in onDestroyView.
 */
package fenlavex

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.viewModels
import app.accessories.AccessoryScanListAdapter
import app.accessories.FenlaVexListAdapter
import app.accessory.AccessoryScanItem
import app.ui.binding.ListLayoutBinding
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.manage.accessories.FenlaVexViewModel

class FenlaVexFragment : BaseFragment<FenlaVexViewModel, ListLayoutBinding>() {
    /**
     * Scoped to this fragment by viewModels(), so it is created lazily on first access and kept
     * across configuration changes.
     */
    val viewModel: FenlaVexViewModel by viewModels()

    companion object

    private lateinit var accessoryScanListAdapter: AccessoryScanListAdapter
    private lateinit var fenlaVexListAdapter: FenlaVexListAdapter

    /**
     * Positions refer to the list last passed to fenlaVexListAdapter.setAccessories, so the view
     * model indexes its own paired list with them.
     */
    private val fenlaVexListener = object : FenlaVexListAdapter.Listener {
        override fun onAccessoryRemoveClicked(position: Int) = viewModel.onAccessoryClicked(position)

        override fun onAccessoryCheckedChanged(position: Int, isChecked: Boolean) = viewModel.setAccessoryEnabled(position, isChecked)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with startObserving in onResume, which can run several times before the view is
        // destroyed.
        viewModel.stopListening()
    }

    override fun onResume() {
        super.onResume()
        navigator.setFabVisible(false)
        viewModel.startObserving()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The label reaches the view model before setupUi attaches any observer.
        readAddressLabel()
        setupUi()
    }

    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): ListLayoutBinding = ListLayoutBinding.inflate(inflater, container, false)

    private fun setupUi() {
        initAdapters()
        bindClickListeners()
        observeViewModel()
    }

    private fun bindClickListeners() {
        // The back icon navigates up, while the close icon only hides the keyboard.
        binding.backButton.setOnClickListener(::onScanButtonClick)
        binding.closeButton.setOnClickListener(::onCloseButtonClick)
    }

    private fun onScanButtonClick(v: View) {
        navigator.navigateUp()

    }

    private fun onCloseButtonClick(v: View) {
        navigator.hideKeyboard()
    }

    private fun initAdapters() {
        setupScanAdapter()
        setupManageList()
        // The count text stays hidden until scannedItemsLiveData delivers a non-empty list.
        binding.tapToPairTextview.visibility = View.GONE
    }

    private fun observeViewModel() {
        // SEARCHING shows the search panel and hides the no-search text, and SEARCHING_DISABLED
        // does the reverse; any other state leaves both views and the adapter's searching flag
        // unchanged.
        observe(viewModel.scanStateLiveData) { state ->
            when (state) {
                FenlaVexViewModel.ScanStatus.SEARCHING -> {
                    binding.searchContainerLayout.visibility = View.VISIBLE
                    binding.searchNotPossibleTextview.visibility = View.GONE
                    fenlaVexListAdapter.setSearching(true)
                }
                FenlaVexViewModel.ScanStatus.SEARCHING_DISABLED -> {
                    binding.searchContainerLayout.visibility = View.GONE
                    binding.searchNotPossibleTextview.visibility = View.VISIBLE
                    fenlaVexListAdapter.setSearching(false)
                }
                else -> {

                }
            }
        }
        observe(viewModel.editAccessoryEventLiveData) { addr ->
            navigator.setFabVisible(false)
            // The FAB is hidden first; the event's value is passed on as the last argument.
            navigator.launchFragment(19, true, false, addr)
        }
        observe(viewModel.scanCountLiveData) { text ->
            binding.tapToPairTextview.text = text
        }
        observe(viewModel.statusTextLiveData) { statusText ->
            binding.headerText.text = statusText
        }
        observe(viewModel.scannedItemsLiveData) { list ->
            val textId = if (list.isEmpty()) R.string.button_available_accessories_off else R.string.button_available_accessories_on
            binding.labelSecond.text = getString(textId)
            binding.tapToPairTextview.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
            binding.accessoryScanListListview.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
            accessoryScanListAdapter.setAccessories(list)
        }
        observe(viewModel.pairedAccessoriesLiveData) { list ->
            binding.fenlaVexListListview.visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
            fenlaVexListAdapter.setAccessories(list)
        }
        observe(viewModel.closeEventLiveData){
            // Hides the whole header bar and both icons; nothing in this screen shows them again.
            binding.headerTextView.visibility = View.GONE
            binding.backButton.visibility = View.GONE
            binding.closeButton.visibility = View.GONE
        }

    }

    private fun readAddressLabel() {
        // A missing key gives null, and any exception, such as requireArguments failing when no
        // arguments were set, is also turned into null, so loadUnleashed is always called.
        val label = try {
            requireArguments().getString("UNLEASHED_ADDRESS_LABEL")

        } catch (e: Exception) {
            null
        }

        viewModel.loadUnleashed(label)
    }

    private fun setupManageList() {
        val context = requireContext()
        // The adapter fields are lateinit, so the observers registered after initAdapters can use
        // them; the list starts hidden until a non-empty paired list arrives.
        fenlaVexListAdapter = FenlaVexListAdapter(context, fenlaVexListener)
        binding.fenlaVexListListview.visibility = View.GONE
        binding.fenlaVexListListview.adapter = fenlaVexListAdapter
    }

    private fun setupScanAdapter() {
        val context = requireContext()
        // A scan row hands over the selected item itself, not its position.
        val listener: (AccessoryScanItem) -> Unit = { accessory -> viewModel.onScanItemSelected(accessory) }
        accessoryScanListAdapter = AccessoryScanListAdapter(context, listener)
        binding.accessoryScanListListview.visibility = View.GONE
        binding.accessoryScanListListview.adapter = accessoryScanListAdapter
    }


}

/*
 * list_layout's views under this screen's names: the header bar (header) with its text (headerText),
 * back (leftImage) and close (rightImage) icons; the search panel (panel) and the text shown when
 * no search is possible (statusTitle); the found-accessory count (statusFirst) and list label
 * (statusSecond); the found accessories (list) and the paired ones (secondaryList).
 */
private val ListLayoutBinding.headerTextView: LinearLayout get() = header
/**
 * Each getter reads the binding field on every access, so a renamed view in list_layout needs only
 * its matching line here changed.
 */
private val ListLayoutBinding.headerText: TextView get() = panelTitle
private val ListLayoutBinding.backButton: ImageView get() = icon
private val ListLayoutBinding.closeButton: ImageView get() = secondIcon
private val ListLayoutBinding.searchContainerLayout: LinearLayout get() = panel
private val ListLayoutBinding.searchNotPossibleTextview: TextView get() = statusText
private val ListLayoutBinding.tapToPairTextview: TextView get() = subtitleText
private val ListLayoutBinding.labelSecond: TextView get() = title
private val ListLayoutBinding.accessoryScanListListview: ListView get() = list
private val ListLayoutBinding.fenlaVexListListview: ListView get() = secondList
