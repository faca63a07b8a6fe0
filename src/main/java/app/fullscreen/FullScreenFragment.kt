/*
 * Shows a swipeable full-screen pager of images and switches the system bars between immersive and
 * normal mode. Data flows from the view model's pager state into ImageAdapter, and page changes
 * flow back through selectPosition. A tap on an image flips the decor view's system UI flags, and
 * the resulting visibility change drives the overlay fade. Window insets keep the overlays clear
 * of the system bars. Immersive mode and user rotation switch on only when the enter transition
 * ends, and onStop restores portrait orientation and cleared system UI.
 */
package app.fullscreen

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import app.logging.Logger
import app.ui.binding.PagerBinding
import app.ui.base.BaseViewModelFragment
import app.main2.MainNavigator
import com.jallalio.unleashed.presentation.ui.fragments.main.thumbnailMode.FullScreenViewModel

// The pager layout's content bar and title under the names this screen uses.
private val PagerBinding.bottomOverlay: View get() = contentLayout
private val PagerBinding.titleTextView: View get() = titleText

/**
 * Exposes the view model's pager state as a property so observeState can hand it to observe.
 */
private val FullScreenViewModel.viewPager get() = getViewPager()

class FullScreenFragment : BaseViewModelFragment<FullScreenViewModel, PagerBinding>() {

    private val mainNavigator: MainNavigator get() = navigator

    private lateinit var adapter: ImageAdapter
    override val viewModel: FullScreenViewModel by viewModels()

    /**
     * Translation goes to a fixed place, so a tap during the fade still ends in it. With height
     * 120, a visible bottom overlay slides to +120 when hidden, and a hidden one is made visible at
     * alpha 0 and slides back to 0 when shown. The title uses the opposite signs.
     */
    private fun animateVisibility(v: View, visible: Int, bottomToTop: Boolean) {
        // Returns early while a view Animation is attached to v.
        if (v.animation != null) return
        var step = v.height.toFloat()
        if (bottomToTop) step *= -1
        if (v.visibility != View.VISIBLE) {
            v.alpha = 0f
            v.visibility = View.VISIBLE
            step *= -1
        }

        // Target alpha is 1 when showing and 0 when hiding.
        val param = if (visible == View.VISIBLE) 1f else 0f
        v.animate()
            .alpha(param)
            .translationY(if (visible == View.VISIBLE) 0f else step)
            .setDuration(300)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Visibility changes only after the fade, so a view being hidden stays drawn
                    // until it has faded and slid out.
                    v.visibility = visible
                }
            })
    }

    // The bottom overlay and the title move in opposite directions: the bar leaves downward and
    // the title upward.
    private fun updateOverlays(visible: Boolean) {
        if (visible) {
            animateVisibility(binding.bottomOverlay, View.VISIBLE, false)
            animateVisibility(binding.titleTextView, View.VISIBLE, true)
        } else {
            animateVisibility(binding.bottomOverlay, View.GONE, false)
            animateVisibility(binding.titleTextView, View.GONE, true)
        }
    }

    private fun setupViews() {
        adapter = ImageAdapter(
            context = requireContext(),
            onBackEvent = { mainNavigator.navigateUp() },
            onImageClick = { toggleImmersiveMode() })
        binding.pager.adapter = adapter
        // Reports each newly selected page index to the view model.
        binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                viewModel.selectPosition(position)
            }
        })

        // The overlays are shown exactly when the fullscreen bit is clear, so they follow every
        // change to the decor flags, whether it comes from toggleImmersiveMode or from the system.
        requireActivity().window.decorView
            .setOnSystemUiVisibilityChangeListener { visibility ->
                updateOverlays(visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0)
            }

        // Immersive mode lays content out behind the bars, so the bottom overlay takes the bottom
        // inset as its margin and the title takes the top inset; the insets are returned
        // unchanged.
        ViewCompat.setOnApplyWindowInsetsListener(binding.bottomOverlay) { _, insets ->
            val params = binding.bottomOverlay.layoutParams as ConstraintLayout.LayoutParams
            params.bottomMargin = insets.systemWindowInsetBottom
            binding.bottomOverlay.layoutParams = params

            val params1 = binding.titleTextView.layoutParams as ConstraintLayout.LayoutParams
            params1.topMargin = insets.systemWindowInsetTop
            binding.titleTextView.layoutParams = params1

            insets
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must run first, because observeState's callback uses the adapter that
        // setupViews creates.
        setupViews()
        observeState()
    }

    private fun hasFullscreenFlag(): Boolean {
        // Tests only the sticky immersive bit: flags or X equals flags exactly when all of X's
        // bits are already set, so with that bit present the OR changes nothing and the result is
        // true.
        val flags = requireActivity().window.decorView.systemUiVisibility
        return flags or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY == flags
    }

    private fun observeState() {
        // Each state carries the list, the index to rebind (-1 for all, as ImageAdapter.setData
        // reads it) and an optional page to jump to without smooth scrolling.
        observe(viewModel.viewPager) { (data, updateFromIndex, scrollToIndex) ->
            adapter.setData(data, updateFromIndex)
            scrollToIndex?.let {
                binding.pager.setCurrentItem(it, false)
            }
        }
    }

    private fun resetSystemUi() {
        requireActivity().window.decorView.apply {
            // Zero clears every system UI flag, including the layout flags set by
            // toggleImmersiveMode, so the bars come back once this screen stops.
            systemUiVisibility = 0
        }
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun applyRequestedOrientation(o: Int) {
        try {
            // Setting the orientation can throw; the failure is only logged so the calling
            // lifecycle or animation callback still completes.
            requireActivity().requestedOrientation = o
        } catch (e: Exception) {
            Logger.error(e.localizedMessage)
        }
    }

    private fun toggleImmersiveMode() {
        val flags = requireActivity().window.decorView.systemUiVisibility

        if (hasFullscreenFlag()) {
            Logger.info("Turning immersive mode mode off. ")
        } else {
            Logger.info("Turning immersive mode mode on.")
        }

        // Each of the three hide flags is flipped. Subtraction happens only after the check shows
        // the bit is set, and addition only when it is clear, so no borrow or carry reaches other
        // bits. From flags 0, one call sets hide-navigation, fullscreen and sticky plus the three
        // layout flags. A second call clears the three hide flags, but the layout flags stay.
        val newUiOptions = flags.run {
            // flag exists
            var newUiOptions = this
            if (this or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION == flags) {

                newUiOptions -= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            } else {
                newUiOptions += View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
            // flag exists
            if (newUiOptions or View.SYSTEM_UI_FLAG_FULLSCREEN == newUiOptions) {
                newUiOptions -= View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                newUiOptions += View.SYSTEM_UI_FLAG_FULLSCREEN
            }

            // 0x00001000: View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            // flag exists
            if (newUiOptions or 0x00001000 == newUiOptions) {
                newUiOptions -= 0x00001000
            } else {
                newUiOptions += 0x00001000
            }

            // The layout flags are ORed in on every call so content keeps its layout behind the
            // bars whether they are shown or hidden.
            newUiOptions = newUiOptions or 0x00000100 // View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            newUiOptions = newUiOptions or 0x00000200 // View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            newUiOptions = newUiOptions or 0x00000400 // View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            return@run newUiOptions
        }

        requireActivity().window.decorView.apply {
            systemUiVisibility = newUiOptions
        }
    }

    override fun onStart() {
        super.onStart()
        viewModel.startSelected()
    }

    override fun onPause() {
        super.onPause()
        viewModel.detach()
    }

    // Undoes what the end of the enter animation applied: it forces portrait and clears both the
    // decor flags and the window's fullscreen flag.
    override fun onStop() {
        super.onStop()
        viewModel.stopSelected()
        applyRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        resetSystemUi()
    }

    override fun onDestroyView() {
        // The decor view outlives this screen's views, so its listener goes with them.
        requireActivity().window.decorView.setOnSystemUiVisibilityChangeListener(null)
        super.onDestroyView()
    }

    override fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = PagerBinding.inflate(inflater, container, false)

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation {

        // The same listener serves enter and exit transitions. Only on enter does its end unlock
        // user rotation and, unless the sticky bit is already set, turn immersive mode on.
        val enterAnimationEnd = object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationRepeat(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                if (enter) {
                    applyRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER)
                    if (!hasFullscreenFlag())
                        toggleImmersiveMode()
                }
            }
        }

        // Without a transition (nextAnim 0) there is nothing to load; an empty animation still
        // reports its end, so the enter work runs at once.
        if (nextAnim == 0) return AlphaAnimation(1f, 1f).apply { setAnimationListener(enterAnimationEnd) }

        val animation = AnimationUtils.loadAnimation(
            context,
            nextAnim
        ).apply {
            setAnimationListener(enterAnimationEnd)
        }
        return animation
    }
}
