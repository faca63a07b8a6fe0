/*
 * Binds a horizontal multi-camera photo layout to a shared multiple-camera base fragment and its
 * photo-mode view model. The base fragment works through abstract view properties, and each
 * override here reads a view from B when it is accessed, mostly from the nested triggerLayout.
 * Dependencies arrive by Hilt field injection, and the view model is created lazily and scoped to
 * this fragment.
 */
package photomode2

import analytics.AnalyticsTracker
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.viewModels
import app.devices.ResourceProvider
import app.ui.binding.FragmentMultipleHorizontalBinding
import app.ui.multicamera.MultipleCameraViewsFragment as BaseViewModelFragment
import com.jallalio.unleashed.presentation.ui.fragments.mainMultiCamera.photoMode.MultiplePhotoModeViewModel
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import navigation.CameraFragmentNavigator
import routing.Router
import thumbnails.ThumbnailLoader

@AndroidEntryPoint
class MultiplePhotoModeFragment : BaseViewModelFragment<MultiplePhotoModeViewModel, FragmentMultipleHorizontalBinding>() {

    /**
     * Hilt assigns these lateinit fields during attach; reading one before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var analyticsTracker: AnalyticsTracker
    @Inject lateinit var navigator: CameraFragmentNavigator
    @Inject lateinit var thumbnailLoader: ThumbnailLoader
    @Inject lateinit var router: Router
    @Inject lateinit var resourceProvider: ResourceProvider

    /**
     * The viewModels() delegate creates the view model on first access and keeps it for this
     * fragment's lifetime, across configuration changes.
     */
    override val viewModel: MultiplePhotoModeViewModel by viewModels()

    /**
     * These are computed getters rather than stored references, so each read looks the view up
     * through B at that moment.
     */
    override val backButton: ImageView
        get() = B.triggerLayout.backButton

    /**
     * The camera list is the only view taken directly from B; the other views come from
     * triggerLayout.
     */
    override val camerasListView: ComposeView
        get() = B.camerasListview

    override val firmwareUpdateCounter: TextView
        get() = B.triggerLayout.firmwareUpdateCounterTextview

    override val galleryButton: ImageView
        get() = B.triggerLayout.galleryButton

    override val hamburgerButton: ImageView
        get() = B.triggerLayout.hamburgerButton

    override val triggerButton: ComposeView
        get() = B.triggerLayout.triggerButton

    override val firmwareUpdateContainer: FrameLayout
        get() = B.triggerLayout.firmwareUpdateCounterContainer

    /**
     * Passing false leaves attaching the inflated view to the fragment framework.
     */
    override fun createBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMultipleHorizontalBinding {
        return FragmentMultipleHorizontalBinding.inflate(inflater, container, false)
    }
}
