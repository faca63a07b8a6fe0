/*
 * Hosts a single Compose view whose content follows the view model's UI state, switching among a
 * multi-camera grid, a single-camera grid, a full-screen viewer, a settings dialog and an empty
 * header with a menu button. User actions from each screen go back to the view model as method
 * references or lambdas, so the fragment keeps no gallery state of its own. Apart from the UI
 * state, it observes two event streams: one shares a file and one starts an activity. Once the
 * view exists, it builds the UI, subscribes to events and then takes key focus for back presses.
 */
package app.gallery2

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.fragment.app.viewModels
import app.camera.model.CameraIconGlyphs
import app.camera.settings.CameraSettingsProvider
import app.devices.ShareUtils
import app.devices.ThemeValues
import app.layout.GridLayoutHelper
import app.ui.binding.ComposeHostBinding
import app.ui.compose.GalleryFullScreenView
import app.ui.compose.GalleryGrid
import app.ui.compose.GalleryMultiCameraGrid
import app.ui.compose.GallerySettings
import app.ui.compose.SingleTriggerNavigationButton
import app.ui.compose.simpleHeader
import com.jallalio.unleashed.presentation.ui.fragments.main.galleryMode.GalleryModeViewModel
import javax.inject.Inject

class GalleryModeFragment : GalleryModeFragmentBase<GalleryModeViewModel, ComposeHostBinding>() {

    /**
     * Created lazily on first access and scoped to this fragment, so the same instance outlives
     * view re-creation while the fragment stays alive.
     */
    override val viewModel: GalleryModeViewModel by viewModels()

    @Inject
    lateinit var fileShareHelper: CameraSettingsProvider
    @Inject
    lateinit var mediaHelper: ThemeValues
    @Inject
    lateinit var galleryModeScalingFactorHelper: GridLayoutHelper

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs whenever the view is torn down, including when the fragment stays on the back
        // stack, so cameras are stopped even though the view model may live on.
        viewModel.stopAllCameras()
    }

    /**
     * attachToParent is false because the fragment manager adds the returned root view to the
     * container itself.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = ComposeHostBinding.inflate(inflater, container, false)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The content is set before events are observed and focus is requested, so the Compose
        // view exists by the time an event arrives.
        initUI()
        observeViewModelEvents()
        setupBackKeyListener()
    }

    // The root view takes focus so that hardware back presses reach the view model
    private fun setupBackKeyListener() {
        // Without focusable-in-touch-mode, requestFocus fails on a touch device and the key
        // listener never receives the back key.
        view?.isFocusableInTouchMode = true
        view?.requestFocus()
        view?.setOnKeyListener { _, keyCode, event -> handleBackKey(keyCode, event) }
    }

    /**
     * A back press sends DOWN then UP; DOWN returns false and only UP calls onBackPressed, so one
     * press triggers it once. Whether the key is consumed is left to the view model's return
     * value.
     */
    private fun handleBackKey(keyCode: Int, event: KeyEvent): Boolean =
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP)
                viewModel.onBackPressed()
            else false

    fun initUI() {
        host.setFabVisible(true)
        viewBinding.composeView.setContent {
            // Empty is the initial value, so the first composition shows the header and menu
            // button before the LiveData emits.
            val state by viewModel.uiState().observeAsState(GalleryModeViewModel.GalleryModeUiState.Empty)
            // The delegated state is copied to a local so each branch can smart-cast it and read
            // that state's fields.
            when(val currentState = state) {
                is GalleryModeViewModel.GalleryModeUiState.MultipleCameraView -> {
                    GalleryMultiCameraGrid(
                        viewModel,
                        currentState.cameraInfos,
                        currentState.rows,
                        viewModel::onImageClicked,
                        viewModel::onTransferCancelClick,
                        { imageInfo, fileDownloadSize -> viewModel.onDropdownMenuItemSelected(imageInfo, fileDownloadSize)},
                        viewModel.downloadProgress(),
                        galleryModeScalingFactorHelper,
                        viewModel::onGallerySettingsClicked,
                        currentState.errorsFlow,
                        viewModel::onMessageClick,
                        viewModel::onFeatureBlockerLearnMoreClick,
                        {item -> viewModel.getDropdownItemsForImage(item)},
                        {host.onHamburgerClicked()})
                }
                is GalleryModeViewModel.GalleryModeUiState.FullScreen -> {
                    GalleryFullScreenView(
                        viewModel,
                        currentState.imageList,
                        currentState.index,
                        viewModel::getFullScreenIconForImage,
                        viewModel::onGalleryModeFullScreenIconClicked,
                        viewModel::onTransferCancelClick,
                        viewModel.downloadProgress(),
                        { imageInfo, fileDownloadSize -> viewModel.onDropdownMenuItemSelected(imageInfo, fileDownloadSize)})
                }
                // Empty is matched by identity rather than with is, so it is a single shared
                // instance.
                GalleryModeViewModel.GalleryModeUiState.Empty -> {
                    Box {
                        simpleHeader(title = viewModel.title())
                        SingleTriggerNavigationButton(
                            isActive = true,
                            iconUnicode = CameraIconGlyphs.Symbol20xBurgerMenu,
                            onIconClick = host::onHamburgerClicked)
                    }
                }
                is GalleryModeViewModel.GalleryModeUiState.SingleCameraView -> {
                    GalleryGrid(
                        viewModel,
                        currentState.rows,
                        currentState.cameraInfos,
                        viewModel::onImageClicked,
                        viewModel::onTransferCancelClick,
                        { imageInfo, fileDownloadSize -> viewModel.onDropdownMenuItemSelected(imageInfo, fileDownloadSize)},
                        viewModel.downloadProgress(),
                        galleryModeScalingFactorHelper,
                        false,
                        viewModel::onGallerySettingsClicked,
                        viewModel::onDefaultDownloadSizeSelected,
                        currentState.errorsFlow,
                        viewModel::onMessageClick,
                        viewModel::onFeatureBlockerLearnMoreClick,
                        {item -> viewModel.getDropdownItemsForImage(item)},
                        { host.onHamburgerClicked() },
                        viewModel.shouldShowFeatureBlocker(),
                        { viewModel.onBackPressed() })
                }
                is GalleryModeViewModel.GalleryModeUiState.SettingsDialog -> {
                    // The dialog's back button goes through onBackPressed, the same path as the
                    // hardware back key.
                    GallerySettings(
                        currentState.cameras,
                        synchronizeButtonClicked = viewModel::onSyncClicked,
                        deleteGalleryButtonClicked = viewModel::onDeleteGalleryClicked,
                        onBackButtonClick = { viewModel.onBackPressed() }
                    )
                }
            }
        }
    }






    fun observeViewModelEvents() {
        // Every shared file is sent with the fixed MIME type image/jpeg, whatever the file holds.
        observeLiveData(viewModel.fileShareEvents()) { file -> ShareUtils.shareFile(requireActivity(), "image/jpeg", file) }
        // Each intent from the view model is started as given, from this fragment.
        observeLiveData(viewModel.intentEvents()) { intent -> startActivity(intent) }
    }



}
