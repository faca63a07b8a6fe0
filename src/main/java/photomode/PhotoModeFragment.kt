/*
 * Fronts the photo-mode screen: it maps layout views into the slots the base fragment expects and
 * adds a horizontal, snapping thumbnail carousel. During initViews the screen name reaches the
 * view model, the carousel is built, and then the base setup runs. In observeViewModel, view-model
 * streams flow out to the views: item lists to the adapter, scroll and selection positions to the
 * RecyclerView, and colors and icons to the buttons. Input flows back through the click listeners,
 * the adapter callbacks and the scroll listener, which all report to the view model.
 * thumbnailAdapter is state shared by setup, an observer and the scroll listener.
 */
package photomode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper as h_2
import app.camera.model.TimelapseSetting
import app.camera.settings.CameraSettingsProvider
import ui.holders.ControlViewHolder
import app.crashlytics.CrashlyticsManager
import app.devices.ResourceProvider
import app.devices.ThemeValues
import app.layout.DimensionConverter
import app.ui.binding.PickerListBinding
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.customViews.CameraInfoView
import com.jallalio.unleashed.presentation.ui.customViews.PickerView
import com.jallalio.unleashed.presentation.ui.customViews.SmoothRecyclerView
import com.jallalio.unleashed.presentation.ui.fragments.main.photoMode.PhotoModeViewModel
import javax.inject.Inject
import transfer.TransferPayloadStorage
import ui.adapters.CarouselAdapter

class PhotoModeFragment : BaseViewModelFragment<PhotoModeViewModel, PickerListBinding>() {

    @Inject
    protected lateinit var settingsManager: ThemeValues
    @Inject
    override lateinit var uiDataProvider: CameraSettingsProvider

    @Inject
    override lateinit var crashlyticsManager: CrashlyticsManager

    @Inject
    override lateinit var resourcesManager: ResourceProvider

    @Inject
    lateinit var uiDimensionHelper: DimensionConverter

    @Inject
    lateinit var transferPayloadStorage: TransferPayloadStorage

    /**
     * The overridden views are getters, so each access resolves the view again instead of holding
     * a reference.
     */
    override val gridView: GridView
        get() = B.adjust1.gridView1

    override val firmwareUpdateCounterTextView: TextView
        get() = B.triggerLayout.firmwareUpdateCounterTextview

    override val backButton: ImageView
        get() = B.triggerLayout.backButton

    override val firmwareUpdateCounterContainer: FrameLayout
        get() = B.triggerLayout.firmwareUpdateCounterContainer

    override val cameraInfoView: CameraInfoView
        get() = B.adjust1.cameraInfoView

    override val galleryButton: ImageView
        get() = B.triggerLayout.galleryButton

    override val thumbnailRecyclerView: SmoothRecyclerView
        get() = B.thumbnailRecyclerView

    override val hamburgerButton: ImageView
        get() = B.triggerLayout.hamburgerButton

    override val headerTextView: TextView
        get() = B.headerTextView

    override val infoMessageCompose: ComposeView
        get() = B.infoMessageCompose

    override val viewModel: PhotoModeViewModel by viewModels()

    /**
     * Returns null, so the base fragment receives no view for this slot.
     */
    override val unusedComposeView: ComposeView?
        get() = null

    /**
     * attachToParent is false because the fragment returns this root view and the container
     * attaches it.
     */
    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): PickerListBinding = PickerListBinding.inflate(inflater, container, false)

    override val liveViewButton: TextView
        get() = B.triggerLayout.liveViewButton

    override val messageListContainerCompose: ComposeView
        get() = B.messageListContainerCompose

    override val pickerView: PickerView
        get() = B.pickerView

    override val errorWarningView: ImageView
        get() = B.errorWarningView

    override val triggerButtonCompose: ComposeView
        get() = B.triggerLayout.triggerButton

    override fun initViews() {
        viewModel.setScreenClassName(navigator.currentScreenName)
        // The carousel is set up before super.initViews, so the RecyclerView already has its
        // layout manager and adapter when the base setup runs.
        setupThumbnailList()
        super.initViews()
        // GONE rather than INVISIBLE, so outside debug builds the button also takes no layout
        // space.
        liveViewButton.visibility = if (viewModel.isDebugBuild) View.VISIBLE else View.GONE
    }

    /**
     * The cast only holds after setupThumbnailList has installed a LinearLayoutManager. The result
     * is RecyclerView.NO_POSITION (-1) when no item is visible.
     */
    private fun findFirstVisibleItemPosition(): Int =
        (B.thumbnailRecyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

    private fun setupThumbnailList() {
        thumbnailRecyclerView.apply {
            // Tells RecyclerView that adapter changes never resize it, so item updates skip a full
            // relayout.
            setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(this@PhotoModeFragment.requireContext(), RecyclerView.HORIZONTAL, false).apply {
                initialPrefetchItemCount = 5
            }
            this.layoutManager = layoutManager
            // Seeded with the items current at setup; later lists reach the adapter through the
            // thumbnailItems observer. The two float arguments are passed through unexplained.
            thumbnailAdapter = CarouselAdapter(
                viewModel.thumbnailItems.value,
                B.thumbnailRecyclerView,
                thumbnailCallback,
                thumbnailSelectListener,
                uiDimensionHelper,
                transferPayloadStorage,
                16f,
                28f
            )

            adapter = thumbnailAdapter

            // The snap helper makes a fling settle with one item centered. The same instance goes
            // to the listener so it can ask which view snapped.
            h_2().also { snapHelper ->
                snapHelper.attachToRecyclerView(this)
                addOnScrollListener(ThumbnailScrollListener(snapHelper, layoutManager, this@PhotoModeFragment))
            }
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()
        // The observer can fire before setupThumbnailList has run. The isInitialized check skips
        // that update instead of throwing on the lateinit field.
        observeLiveData(viewModel.thumbnailItems) { items ->
            if (::thumbnailAdapter.isInitialized) {
                thumbnailAdapter.apply {
                    setItems(items)
                    updateVisibleItems(thumbnailRecyclerView)
                }
            }
        }
        // Each emission opens a fragment in container 22 and adds it to the back stack, so Back
        // returns to this screen. The emitted value itself is not read.
        observeLiveData(viewModel.containers) { containerType ->
            navigator.launchFragment(
                containerId = 22,
                addToBackStack = true,
                animate = false,
                args = null,
                animationType = MainActivity.AnimationType.ZOOM
            )
        }
        // Scrolls only when the first visible index is at least position - 1. For example, with
        // position 10, a first visible index of 9 scrolls but 3 is ignored. With nothing visible
        // (-1), only positions 0 or below scroll.
        observeLiveData(viewModel.scrollPosition) { position ->
            val firstVisiblePosition = findFirstVisibleItemPosition()
            if (firstVisiblePosition >= position.minus(1)) {
                thumbnailRecyclerView.smoothScrollToPosition(position)
            }
        }
        observeLiveData(viewModel.liveViewIcon) { color ->
            liveViewButton.setTextColor(color)
        }
        // A visible selection animates the scroll; otherwise the list jumps straight to the
        // position.
        observeLiveData(viewModel.selectionState) { (visible, position) ->
            if (visible) {
                thumbnailRecyclerView.smoothScrollToPosition(position)
            } else {
                thumbnailRecyclerView.scrollToPosition(position)
            }
        }
        observeLiveData(viewModel.overlayIcon) { iconRes ->
            galleryButton.setImageResource(iconRes)
        }
    }

    override fun setClickListeners() {
        super.setClickListeners()
        galleryButton.setOnClickListener {
            // Sends whether the carousel is currently shown together with the first visible index,
            // which is -1 for an empty list.
            viewModel.onThumbnailSelected(
                isSelected = thumbnailRecyclerView.visibility == View.VISIBLE,
                position = findFirstVisibleItemPosition()
            )
        }
        liveViewButton.setOnClickListener { viewModel.onLiveViewButtonClick() }
    }

    /**
     * A property initializer, so it already exists when initViews hands it to the adapter.
     */
    private val thumbnailCallback = object : ControlViewHolder.ControlCallback {
        override fun onClear() = viewModel.clearThumbnails()
        override fun onReset() = viewModel.onReset()
        override fun onModeSelected(index: Int) = viewModel.setImageMode(index)
    }

    private val thumbnailSelectListener = CarouselAdapter.ItemClickListener { viewModel.onIndexChanged(it) }

    /**
     * Assigned only in setupThumbnailList. The scroll listener reads it unchecked; that works
     * because the listener is registered only after the assignment.
     */
    private lateinit var thumbnailAdapter: CarouselAdapter

    // Reports the snapped thumbnail position once scrolling comes to rest.
    private class ThumbnailScrollListener(
        private val snapHelper: h_2,
        private val manager: LinearLayoutManager,
        private val fragment: PhotoModeFragment
    ) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Only the idle state acts, so the dragging and settling phases send nothing to the
            // view model.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val snapView = snapHelper.findSnapView(manager)
                // With no snap view, as in an empty list, -1 is reported.
                val position = if (snapView != null) manager.getPosition(snapView) else -1
                fragment.viewModel.onSnappedItemPosition(position)
                // Refreshes the adapter's visible items after every settle, matching what the
                // thumbnailItems observer does after a list change.
                fragment.thumbnailAdapter.updateVisibleItems(fragment.thumbnailRecyclerView)
            }
        }
    }

    companion object {
        /**
         * Null arguments are stored as null entries under their keys. A reader has to use these
         * same key strings.
         */
        fun createArguments(
            headerLabel: String?,
            triggerAreaConfiguration: Int?,
            timelapseSettings: ArrayList<TimelapseSetting>?
        ): Bundle =
            bundleOf(
                "HEADER_LABEL" to headerLabel,
                "TRIGGER_AREA_CONFIGURATION" to triggerAreaConfiguration,
                "TIMELAPSE_SETTINGS" to timelapseSettings
            )
    }
}
