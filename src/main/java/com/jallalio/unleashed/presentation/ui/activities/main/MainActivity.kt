/*
 * Hosts a navigation drawer, a fragment container and a Compose bottom-sheet overlay, and serves
 * as the MainNavigator that fragments call back into. Drawer clicks, footer taps, the start
 * intent, launchFragment calls and local broadcasts all go to MainActivityViewModel. Fragments are
 * swapped in only when its navDestination emits. The keyListener and hideKeyboardOnTouch fields
 * hold state that fragments set through the navigator overrides and that key and touch dispatch
 * read. onCreate must pass the splash check before the binding is inflated and the setup steps
 * run.
 */
package com.jallalio.unleashed.presentation.ui.activities.main

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.ui.Modifier
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.camera.model.NavItem
import app.camera.settings.DensityUtils
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import app.devices.KeyEventListener
import app.devices.ResourceProvider
import app.gallery.ManagerRegistry
import app.logging.Logger
import app.main2.MainNavigator
import app.activity.ActivityProvider
import app.ui.binding.DrawerMainBinding
import app.ui.compose.UnleashedBottomSheet
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity
import dagger.hilt.android.AndroidEntryPoint
import ui.adapters.ExposureListAdapter
import java.util.Locale
import javax.inject.Inject

@AndroidEntryPoint
class MainActivity : InjectableActivity(Lifecycle.State.CREATED), MainNavigator {

    /**
     * Hilt fills these during super.onCreate, so they may only be read after that call, as
     * setupLeftNav does.
     */
    @Inject
    override lateinit var managers: ManagerRegistry

    @Inject
    override lateinit var activityProvider: ActivityProvider

    @Inject
    lateinit var resourcesManager: ResourceProvider

    /**
     * Picks the animation set that showFragment applies; NONE passes zero ids, which the fragment
     * transaction treats as no animation.
     */
    enum class AnimationType {
        NONE, HORIZONTAL, VERTICAL, ZOOM
    }

    private val viewModel : MainActivityViewModel by viewModels()
    /**
     * Stays uninitialised when onCreate redirects to the splash screen, so code that can run after
     * that early return must not read it.
     */
    private lateinit var binding: DrawerMainBinding
    private lateinit var leftNavAdapter: ExposureListAdapter
    /**
     * At most one listener gets first refusal on key events; setSortOrder replaces it and
     * selectSortOrder clears it.
     */
    private var keyListener: KeyEventListener? = null
    private lateinit var leftNavItems: List<NavItem>
    /**
     * Starts true; setLoading overwrites it and dispatchTouchEvent reads it on every touch.
     */
    private var hideKeyboardOnTouch = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The splash intent carries all original extras plus the flag. finishAffinity closes this
        // task's activities, and the return skips every setup step below.
        if (viewModel.shouldRedirectToSplash()) {
            val splashIntent = Intent(this, SplashScreenActivity::class.java)
            splashIntent.putExtras(intent)
            splashIntent.putExtra("com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity.DeeplinkMainActivity", true)
            startActivity(splashIntent)
            finishAffinity()
            return
        }
        binding = DrawerMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupLeftNav()
        setupClickListeners()
        observeViewModel()
        setupComposeOverlay()

        // A missing extra yields -1 and is ignored; an extra of 9, for example, calls
        // setCurrentFragmentId(9).
        val forceFragment = intent.getIntExtra(EXTRAS_FORCE_FRAGMENT, -1)
        if (forceFragment != -1) viewModel.setCurrentFragmentId(forceFragment)

        // The soft keyboard counts as open when it covers more than 20% of the root view
        binding.mainDrawer.viewTreeObserver.addOnGlobalLayoutListener {
            val r = Rect()
            binding.mainDrawer.getWindowVisibleDisplayFrame(r)
            // Root height minus visible frame height; e.g. root 2000 px and frame 1200 px give
            // 800, which exceeds 400, so isOpen is true. The listener fires on every layout pass,
            // so the view model gets repeated calls with unchanged values.
            val heightDiff = binding.mainDrawer.rootView.height - (r.bottom - r.top)
            val isOpen = heightDiff > binding.mainDrawer.rootView.height * 0.2
            viewModel.onKeyboardVisibilityChanged(isOpen)
        }

        // Registered only after full setup and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(launchFragmentReceiver,
            IntentFilter("com.jallalio.unleashed.presentation.ui.activities.main.MainActivity.launchFragment"))
    }

    private fun setupComposeOverlay() {
        binding.composeHost.setContent {
            Box(modifier = Modifier.fillMaxWidth()) {
                UnleashedBottomSheet(viewModel.bottomSheetEvents)
            }
        }
    }

    private fun setupLeftNav() {
        // The second NavItem argument is passed with the item on click. The click handler indexes
        // this same list by adapter position, so the position and the item always agree.
        leftNavItems = if (BuildConfig.FLAVOR.equals("unleashed", ignoreCase = true)) {
            listOf(
                NavItem(resourcesManager.getString(R.string.nav_camera), 0),
                NavItem(resourcesManager.getString(R.string.nav_settings), 1),
                NavItem(resourcesManager.getString(R.string.nav_tutorials), 2),
                NavItem(resourcesManager.getString(R.string.nav_buy), 3),
                NavItem(resourcesManager.getString(R.string.nav_suggest), 29),
                NavItem(resourcesManager.getString(R.string.nav_about), 30)
            )
        } else {
            mutableListOf(
                NavItem(resourcesManager.getString(R.string.nav_search), 20),
                NavItem(resourcesManager.getString(R.string.nav_items_bought), 27),
                NavItem(resourcesManager.getString(R.string.nav_places), 28),
                NavItem(resourcesManager.getString(R.string.nav_quiz), 24)
            )
        }
        binding.mainDrawer.closeDrawers()
        leftNavAdapter = ExposureListAdapter(this, resourcesManager, leftNavItems)
        // Highlights the first row at start; afterwards the selectedNavItem observer moves the
        // highlight.
        leftNavAdapter.setSelectedValue(0)
        if (BuildConfig.FLAVOR.equals("entagged", ignoreCase = true))
            binding.navList.dividerHeight = DensityUtils.dpToPx(this, 15f).toInt()
        // The badge frame stays hidden until unleashedCount reports a positive value.
        binding.sideFrame.visibility = View.GONE
        binding.navList.adapter = leftNavAdapter
        binding.navList.setOnItemClickListener { _, _, position, _ ->
            binding.mainDrawer.closeDrawers()
            viewModel.onNavItemClick(position, leftNavItems[position])
        }
        // Opening and closing set the flag exposed as searchVisible. Every drag, settle or idle
        // state change asks the view model for a fresh count.
        binding.mainDrawer.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                viewModel.setUnleashedVisible(true)
            }
            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                viewModel.setUnleashedVisible(false)
            }
            override fun onDrawerStateChanged(newState: Int) {
                super.onDrawerStateChanged(newState)
                viewModel.updateUnleashedCount()
            }
        })
    }

    private fun setupClickListeners() {
        binding.footerLayout.setOnClickListener {
            binding.mainDrawer.closeDrawers()
            // Both taps request a vertical slide with showSearch true and no back-stack entry,
            // differing only in fragment id (10 here, 9 below).
            launchFragment(10, true, false, null, AnimationType.VERTICAL)
        }
        binding.emptyLayout.setOnClickListener {
            binding.mainDrawer.closeDrawers()
            launchFragment(9, true, false, null, AnimationType.VERTICAL)
        }
    }

    /**
     * Observers are tied to this activity's lifecycle, so values arrive only while it is at least
     * started. A null navDestination is skipped.
     */
    private fun observeViewModel() {
        viewModel.unleashedCount.observe(this) { count: Int ->
            updateBadge(count)
        }
        viewModel.selectedNavItem.observe(this) { position: Int ->
            leftNavAdapter.setSelectedValue(position)
        }
        viewModel.navDestination.observe(this) { it: MainActivityViewModel.NavDestination? ->
            it?.let { showFragment(it) }
        }
    }

    private fun showFragment(destination: MainActivityViewModel.NavDestination) {
        Logger.log("launchFragment $destination, bundle: ${destination.fragment.arguments}")
        val transaction = supportFragmentManager.beginTransaction()
        when (destination.animationType) {
            // Arguments are ordered enter, exit, popEnter, popExit, so the last two play when the
            // entry is popped.
            AnimationType.HORIZONTAL -> transaction.setCustomAnimations(R.anim.slide_in_right,
                R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
            AnimationType.VERTICAL ->  transaction.setCustomAnimations(R.anim.slide_in_up,
                R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.slide_out_up)
            AnimationType.ZOOM -> transaction.setCustomAnimations(R.anim.zoom_in,
                R.anim.slide_out_bottom, R.anim.slide_in_bottom, R.anim.zoom_out)
            AnimationType.NONE -> transaction.setCustomAnimations(0, 0, 0, 0)
        }
        // Replace removes whatever fragment occupies activity_frame. The back-stack entry, named
        // by the fragment class, exists only when pushInStack is set, so only those screens can be
        // reversed by popping.
        transaction.replace(R.id.activity_frame, destination.fragment)
        if (destination.pushInStack) {
            transaction.addToBackStack(destination.fragment::class.java.name)
        }
        transaction.commit()
    }

    private fun updateBadge(count: Int) {
        if (count > 0) {
            binding.sideFrame.visibility = View.VISIBLE
            // Locale.US keeps the digits ASCII whatever the device locale; a count of 3 shows "3",
            // while zero or negatives hide the frame.
            binding.titleText.text = java.lang.String.format(Locale.US, "%d", count)
        } else {
            binding.sideFrame.visibility = View.GONE
        }
    }

    override fun setLoading(loading: Boolean) {
        hideKeyboardOnTouch = loading
    }

    /**
     * Exposes the view model's keyboardOpen value, which the layout listener in onCreate feeds.
     */
    override val loadingState: LiveData<Boolean> get() = viewModel.keyboardOpen

    override fun navigateUp() = onBackPressed()

    override fun setSortOrder(keyListener: KeyEventListener) { this.keyListener = keyListener }

    /**
     * Unlocking also refreshes the count so the badge is current when the drawer can be opened
     * again; locking keeps the drawer closed.
     */
    override fun setFabVisible(visible: Boolean) {
        if (visible) {
            binding.mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            viewModel.updateUnleashedCount()
        } else binding.mainDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context routes view inflation through ViewPump's interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    override fun hideKeyboard() {
        viewModel.popAllFragments(supportFragmentManager)
    }

    override fun dispatchKeyEvent(event: KeyEvent) = when {
        // The event is consumed only when the listener returns true; false or no listener falls
        // through to normal dispatch.
        keyListener?.onKeyEvent(event) == true -> true
        else -> super.dispatchKeyEvent(event)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Every touch-down notifies the view model. The keyboard is then hidden before the event
        // reaches the views, and the event is still dispatched.
        if (ev.action == MotionEvent.ACTION_DOWN) viewModel.onAppLaunched()
        if (hideKeyboardOnTouch && currentFocus != null) {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun showSnackbar() { binding.mainDrawer.openDrawer(GravityCompat.START) }

    override val searchVisible: LiveData<Boolean> get() = viewModel.unleashedVisible

    override fun selectSortOrder(keyListener: KeyEventListener) {
        // Compares with equals, so only the listener currently registered can clear itself; any
        // other caller leaves it in place.
        if (this.keyListener == keyListener) this.keyListener = null
    }

    /**
     * Reads the current value only; null until screenName has been set.
     */
    override val currentScreenName: String? get() = viewModel.screenName.value

    override fun setControlsEnabled(enabled: Boolean) = setFabVisible(enabled)

    override fun onPrimaryAction() = showSnackbar()

    override fun onSecondaryAction() = navigateUp()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 0 that is not RESULT_OK closes the activity; other request
        // codes are ignored here.
        if (requestCode == 0 && resultCode != Activity.RESULT_OK) finish()
    }

    override fun onBackPressed() {
        // The view model decides whether it handled the back stack; only false falls back to the
        // default behaviour.
        if (!viewModel.popBackStack(supportFragmentManager)) super.onBackPressed()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy; the view model is notified after it.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(launchFragmentReceiver)
        super.onDestroy()
        viewModel.refreshLocation()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Later intents to the running activity go to the view model instead of through the
        // EXTRAS_FORCE_FRAGMENT check in onCreate.
        viewModel.onNewIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        viewModel.onAppBackgrounded()
    }

    override fun onResume() {
        super.onResume()
        viewModel.onAppForegrounded()
    }

    override fun onStart() {
        super.onStart()
        viewModel.stopLocationUpdates()
    }

    override fun launchFragment(fragmentId: Int, showSearch: Boolean, addToBackStack: Boolean,
        bundle: Bundle?, animationType: AnimationType) {
        // Forwards all arguments unchanged; the transaction itself happens in showFragment once
        // navDestination emits.
        viewModel.navigateTo(
            fragmentId, showSearch, addToBackStack, bundle, animationType)
    }

    private val launchFragmentReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                "com.jallalio.unleashed.presentation.ui.activities.main.MainActivity.launchFragment" -> {
                    // A broadcast without the extra passes -1 through to onFragmentSelected as is.
                    val forceFragment = intent.getIntExtra(EXTRAS_FORCE_FRAGMENT, -1)
                    viewModel.onFragmentSelected(forceFragment)
                }
            }
        }
    }

    companion object {
        /**
         * Key shared by the start intent read in onCreate and the launchFragment broadcast.
         */
        const val EXTRAS_FORCE_FRAGMENT = "EXTRAS_FORCE_FRAGMENT"
    }
}
