/*
 * Wires the job list screen to its view model. onViewCreated requests the load, builds the list
 * and adapter, then subscribes to four view model streams. UI state toggles the progress bar and
 * title, messages fill the title, items go to the adapter, and loaded subjects are published as a
 * fragment result.
 */
package app.velrovik

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import app.ui.base.BaseViewModelFragment
import app.ui.binding.RecyclerProgressBinding
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.velroVik.VelroVikViewModel
import com.jallalio.unleashed.presentation.ui.fragments.subFragments.barcodeNameList.velroVik.VelroVikViewModel.UiState
import dagger.hilt.android.AndroidEntryPoint

/**
 * Shows the list of jobs that can be imported.
 * When the user taps a job, its subjects are loaded and handed back
 * using setFragmentResult.
 */
@AndroidEntryPoint
class VelroVikFragment : BaseViewModelFragment<VelroVikViewModel, RecyclerProgressBinding>() {



    /**
     * Scoped to this fragment, so it outlives view recreation while the fragment remains.
     */
    override val viewModel: VelroVikViewModel by viewModels()
    /**
     * Readable from outside but set only in setupRecyclerView; it stays null until the view has
     * been created.
     */
    var jobAdapter: VelroVikAdapter? = null
        private set

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): RecyclerProgressBinding = RecyclerProgressBinding.inflate(inflater, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // onViewCreated runs again whenever the view is recreated, so the load is requested again
        // each time.
        viewModel.loadJobList()
        setupRecyclerView()
        observeViewModel()
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(requireContext())
            // A new adapter is built per view; a tapped job is forwarded to the view model instead
            // of being handled here.
            jobAdapter = VelroVikAdapter(
                requireContext()
            ) { viewModel.onJobItemClicked(it) }
            adapter = jobAdapter
        }
    }

    private fun observeViewModel() {
        observe(viewModel.getUiState()) { handleUiState(it) }
        observe(viewModel.getMessage()) { msg ->
            binding.panelTitle.text = msg
        }
        observe(viewModel.getItemsLive()) { jobs ->
            jobAdapter?.submitJobs(jobs)
        }
        // The same string is used as the result key and the bundle key, so the receiver reads the
        // value under the key it listened on.
        observe(viewModel.getJobSubjects()) { jobs ->
            setFragmentResult(
                "ApiVelroVikRequest",
                bundleOf("ApiVelroVikRequest" to jobs)
            )
        }
    }

    private fun handleUiState(uiState: UiState) {
        // ERROR and LOADING both show panelTitle with the latest message, only LOADING shows the
        // progress bar, and the list stays visible in every state.
        when (uiState) {
            UiState.INITIAL -> {
                binding.recyclerView.isVisible = true
                binding.progressBar.isVisible = false
                binding.panelTitle.isVisible = false
            }
            UiState.SUCCESS -> {
                binding.recyclerView.isVisible = true
                binding.progressBar.isVisible = false
                binding.panelTitle.isVisible = false
            }
            UiState.ERROR -> {
                binding.recyclerView.isVisible = true
                binding.progressBar.isVisible = false
                binding.panelTitle.isVisible = true
            }
            UiState.LOADING -> {
                binding.recyclerView.isVisible = true
                binding.progressBar.isVisible = true
                binding.panelTitle.isVisible = true
            }
        }
    }

    companion object
}
