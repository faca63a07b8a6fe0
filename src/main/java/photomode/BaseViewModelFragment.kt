package photomode

import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.camera.CameraBaseScreen
import app.camera.CameraSettingsScreen
import app.camera.settings.CameraSettingsProvider
import app.crashlytics.CrashlyticsManager
import app.devices.ResourceProvider
import app.main2.MainNavigator
import com.jallalio.unleashed.presentation.ui.customViews.SmoothRecyclerView

/**
 * Camera picker screen whose subclass names its views by their place on the photo layout; each
 * one is handed to the camera screen base under its role there (message list, single message,
 * trigger, firmware counter, ...). The thumbnail list, the gallery button and the live view button
 * take the base's optional list, icon and text slots.
 * initViews, observeViewModel and setClickListeners are the base's setup steps; overrides must
 * call super.
 */
abstract class BaseViewModelFragment<VIEWMODEL : CameraSettingsScreen, BINDING : ViewBinding> :
    CameraBaseScreen<VIEWMODEL, BINDING>() {

    abstract var uiDataProvider: CameraSettingsProvider
    abstract var crashlyticsManager: CrashlyticsManager
    abstract var resourcesManager: ResourceProvider

    abstract val viewModel: VIEWMODEL

    abstract val firmwareUpdateCounterTextView: TextView
    abstract val backButton: ImageView
    abstract val firmwareUpdateCounterContainer: FrameLayout
    abstract val galleryButton: ImageView
    abstract val thumbnailRecyclerView: SmoothRecyclerView
    abstract val hamburgerButton: ImageView
    abstract val headerTextView: TextView
    abstract val infoMessageCompose: ComposeView
    abstract val unusedComposeView: ComposeView?
    abstract val liveViewButton: TextView
    abstract val messageListContainerCompose: ComposeView
    abstract val errorWarningView: ImageView
    abstract val triggerButtonCompose: ComposeView

    protected val B: BINDING get() = requireBinding

    protected val navigator: MainNavigator get() = requireHost

    final override fun createViewModel(): VIEWMODEL = viewModel

    override val messageListView: ComposeView? get() = messageListContainerCompose
    override val errorView: RecyclerView? get() = thumbnailRecyclerView
    override val emptyStateView: ComposeView? get() = infoMessageCompose
    override val imageView: ImageView? get() = errorWarningView
    override val loadingView: ComposeView? get() = unusedComposeView
    override val primaryButton: ImageView? get() = backButton
    override val secondaryButton: ImageView? get() = hamburgerButton
    override val contentView: ComposeView? get() = triggerButtonCompose
    override val secondaryIcon: ImageView? get() = galleryButton
    override val countText: TextView get() = firmwareUpdateCounterTextView
    override val badgeView: FrameLayout get() = firmwareUpdateCounterContainer
    override val titleText: TextView get() = headerTextView
    override val hintText: TextView? get() = liveViewButton
    override val cameraSettingsProvider: CameraSettingsProvider get() = uiDataProvider

    override fun createLayoutManager(): ResourceProvider = resourcesManager

    override fun createItemFactory(): CrashlyticsManager = crashlyticsManager

    final override fun setUpViews() = initViews()

    final override fun observeUiEvents() = observeViewModel()

    final override fun setUpClickListeners() = setClickListeners()

    protected open fun initViews() {
        super.setUpViews()
    }

    protected open fun observeViewModel() {
        super.observeUiEvents()
    }

    protected open fun setClickListeners() {
        super.setUpClickListeners()
    }
}
