/*
 * Drives the main activity's screen navigation and reacts to device and app lifecycle events.
 * Screens are integer ids: createFragment builds a new fragment for an id, mapFragmentIndex swaps
 * single-device and multi-device mode ids by the number of enabled devices, and navigateTo
 * publishes the result through navDestination for the activity to show. currentFragmentId and
 * pendingFragmentId are shared state: a nav item click only records a pending id, which
 * setUnleashedVisible(false) later turns into navigation. Each foreground starts the ticker, sets
 * up the first screen once and restarts the Bluetooth requirements collection. A repository
 * listener attaches one device callback to active devices; it pauses on connect and offers a
 * firmware update when the BLE protocol major version is below 4.
 */
package com.jallalio.unleashed.presentation.ui.activities.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.ui.about.AboutFragment
import app.settings3.AppSettingsFragment
import fragments.AutoRampingModeFragment
import app.barcode.BarcodeManualFragment
import app.namelist.BarcodeNameListFragment
import app.nortetia.ui.NorteTiaFragment
import barcodescan.BarcodeScanFragment
import barcodesettings.BarcodeSettingsFragment
import bracketing.BracketingModeFragment
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.CheckListFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import bluetooth.ConnectionState
import app.camera3.BleProtocolVersionContainer
import app.camera3.ProtocolContainer
import app.crashlytics.CrashlyticsManager
import app.unleashed.Unleashed
import app.unleashed.UnleashedCallback
import app.search.DeviceSearchManager
import app.ui.editaccessory.EditAccessoryFragment
import app.ui.editunleashed.EditUnleashedFragment
import firmware.update.FirmwareUpdateManager
import firmwareupdate.FirmwareUpdateFragment
import app.fullscreen.FullScreenFragment
import app.gallery2.GalleryModeFragment
import help.HelpFragment
import ui.info.home.InfoHomeFragment
import app.settings2.ResourceKey
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import device.settings.LocationHandler
import app.logging.Logger
import fenlavex.FenlaVexFragment
import app.gallery.AppStateManager
import app.gallery.BleRequestManager.BleEnableState
import app.gallery.BottomSheetManager
import app.gallery.CallToActionScreenshotManager
import app.gallery.ManagerInitializer
import app.gallery.RequirementsManager
import app.manage.ManageUnleashedsFragment
import ui.multicamera.autoramp.MultipleCameraAutoRampingModeFragment
import app.multicamera.bracketing.BracketingModeFragment as MultipleBracketingModeFragment
import photomode2.MultiplePhotoModeFragment
import app.timelapse2.TimelapseModeFragment as MultipleCameraTimelapseModeFragment
import multicamera.videomode.MultipleVideoModeFragment
import photomode.PhotoModeFragment
import app.privacy.DataPrivacyFragment
import app.activity.ActivityProvider
import app.devices.UnleashedManager as MainRepository
import app.devices.ResourceProvider as ResourcesManager
import app.terms.TermsAndConditionsFragment
import app.timelapse.TimelapseModeFragment
import app.camera.model.NavItem
import app.camera.model.SheetModel
import ui.settings.UnleashedSettingsFragment
import app.videomode.VideoModeFragment

/**
 * The listener is registered in init and removed in onCleared, so it lives exactly as long as the
 * view model.
 */
class MainActivityViewModel(
    private val mainRepository: MainRepository,
    private val crashlyticsManager: CrashlyticsManager,
    private val managerInitHelper: ManagerInitializer,
    private val requirementsManager: RequirementsManager,
    private val firmwareUpdateManager: FirmwareUpdateManager,
    private val deviceSearchManager: DeviceSearchManager,
    private val activityProvider: ActivityProvider,
    private val resourcesManager: ResourcesManager,
    private val appStateManager: AppStateManager,
    private val callToActionScreenshotManager: CallToActionScreenshotManager,
    private val bottomSheetManager: BottomSheetManager,
    private val locationHandler: LocationHandler,
) : ViewModel() {

    /**
     * Holds the only requirements collector, so a repeated call cancels the previous one instead
     * of stacking collectors.
     */
    private var collectJob: Job? = null
    /**
     * Kept so that at most one BLE version dialog is visible; it is reset to null when the dialog
     * is declined or dismissed.
     */
    private var bleVersionDialog: AlertDialog? = null
    /**
     * -1 means no screen chosen yet; selectInitialFragment replaces it with a default.
     */
    private var currentFragmentId: Int = -1
    /**
     * Screen id picked in the nav bar but not yet shown; -1 means nothing is pending.
     */
    private var pendingFragmentId: Int = -1

    private val _keyboardOpen = MutableLiveData(false)
    private val _unleashedVisible = MutableLiveData(false)
    private val _selectedNavItem = MutableLiveData(0)
    /**
     * Stays null until the first navigation, which onAppForegrounded uses to detect the first
     * start.
     */
    private val _navDestination = MutableLiveData<NavDestination>(null)
    private val _unleashedCount = MutableLiveData(0)
    private val _screenName = MutableLiveData<String>(null)

    /**
     * One navigation request: a freshly created fragment whose arguments are already set, whether
     * it goes on the back stack, and the transition to use.
     */
    data class NavDestination(
        val fragment: Fragment,
        val pushInStack: Boolean,
        val animationType: MainActivity.AnimationType,
    )

    val bottomSheetEvents: StateFlow<SheetModel> = bottomSheetManager.sheetFlow

    val unleashedVisible: LiveData<Boolean> get() = _unleashedVisible
    val unleashedCount: LiveData<Int> get() = _unleashedCount
    val keyboardOpen: LiveData<Boolean> get() = _keyboardOpen
    val navDestination: LiveData<NavDestination> get() = _navDestination
    val screenName: LiveData<String> get() = _screenName
    val selectedNavItem: LiveData<Int> get() = _selectedNavItem

    /**
     * Runs in viewModelScope, so the work is cancelled if the view model is cleared first.
     */
    fun onNewIntent(intent: Intent) {
        viewModelScope.launch {
            activityProvider.getManagerRegistry().nfcManager.handleIntent(intent)
        }
    }

    fun onAppLaunched() {
        appStateManager.checkAppState()
    }

    fun collectConnectingRequirements() {
        collectJob?.cancel()
        collectJob = viewModelScope.launch {
            // Only emissions whose first value is true are acted on; false emissions are ignored.
            requirementsManager.askRequirementsForConnecting(true).collect { on ->
                if (on.first) {
                    when (on.second) {
                        // ALREADY_ENABLED starts a device scan; NOT_SUPPORTED and every other
                        // unlisted state are only logged.
                        BleEnableState.ALREADY_ENABLED -> deviceSearchManager.startScan(30)
                        BleEnableState.NOT_SUPPORTED -> Logger.instance.w("Received unhandled Bluetooth State ${on.second}")
                        BleEnableState.REJECTED -> {
                            // Iterates unleasheds rather than enabledUnleasheds, so every known
                            // device is disconnected when Bluetooth is refused.
                            mainRepository.unleasheds.forEach {
                                it.disconnect()
                            }
                        }

                        else -> Logger.instance.w("Received unhandled Bluetooth State ${on.second}")
                    }
                }
            }
        }
    }

    fun onAppBackgrounded() {
        appStateManager.stopTicker()
        locationHandler.activityPaused()
    }

    fun onAppForegrounded() {
        appStateManager.startTicker()
        // No screen has been shown yet, so the initial (or forced) screen is set up only on the
        // first foreground.
        if (_navDestination.value == null) {
            selectInitialFragment()
        }
        // Called on every foreground; the cancel inside replaces any collector left from an
        // earlier foreground.
        collectConnectingRequirements()
        locationHandler.activityResumed()
    }

    fun stopLocationUpdates() {
        locationHandler.activityStarted()
    }

    fun shouldRedirectToSplash(): Boolean {
        // runBlocking blocks the calling thread until observeInitialized emits its first value;
        // the result is true while initialization has not finished.
        val initialized = runBlocking {
            managerInitHelper.observeInitialized().first()
        }

        return !initialized
    }

    private fun selectInitialFragment() {
        // Runs before the id mapping below, which reads enabledUnleasheds.
        mainRepository.selectEnabledUnleashed()
        // The flavor check ignores case; for this flavor a fresh start opens id 20
        // (BarcodeScanFragment) and an id set earlier is kept without mapping.
        if (BuildConfig.FLAVOR.equals("entagged", true)) {
            if (currentFragmentId == -1) {
                currentFragmentId = 20
            }
        } else {
            Logger.instance.d("EnabledUnleasheds: %s", mainRepository.enabledUnleasheds)
            // Example: with two enabled devices and no id yet, mapFragmentIndex(0) gives 5
            // (MultiplePhotoModeFragment), and updateSelectedNavItem maps 5 back to nav item 0.
            currentFragmentId =
                if (currentFragmentId == -1) mapFragmentIndex(0) else mapFragmentIndex(
                    currentFragmentId
                )
            updateSelectedNavItem(currentFragmentId)
        }
        // pushInStack is false so the first screen is not added to the back stack.
        navigateTo(
            currentFragmentId,
            pushInStack = false,
            removeFromBackStack = true
        )
    }

    fun navigateTo(
        fragmentId: Int,
        pushInStack: Boolean = true,
        removeFromBackStack: Boolean = true,
        args: Bundle? = null,
        animationType: MainActivity.AnimationType = MainActivity.AnimationType.NONE,
    ) {
        // Unknown ids, for which createFragment returns null, are only logged and leave all state
        // unchanged.
        val fragment = createFragment(fragmentId)
        // A null args becomes an empty Bundle, so the fragment always receives arguments.
        val arguments = args ?: Bundle()
        if (fragment != null) {

            // A new instance of the screen being left is built only to read its class name for
            // screenName.
            val currentFragment = createFragment(currentFragmentId)
            if (currentFragment != null) {
                _screenName.value = currentFragment::class.java.name
            }
            // With removeFromBackStack true the new id becomes current and selected; otherwise
            // currentFragmentId is left as is and any pending nav item choice is dropped.
            if (removeFromBackStack) {
                currentFragmentId = fragmentId
                _selectedNavItem.value = fragmentId
            } else {
                pendingFragmentId = -1
            }
            Logger.instance.d(
                "launchFragment ${fragment::class.java.simpleName}($fragmentId) {$arguments} " +
                        "anim {$animationType}"
            )
            fragment.arguments = arguments
            // The activity observes this value and shows the fragment; setting it from a
            // background thread would throw, so callers stay on the main thread.
            _navDestination.value = NavDestination(fragment, pushInStack, animationType)
            crashlyticsManager.log("Fragment Transaction Commit for id==$fragmentId (${fragment::class.java.name})")
            FirebaseCrashlytics.getInstance().setCustomKey("current_Screen_ID:", fragmentId)
        } else {
            crashlyticsManager.log("Unknown fragment $fragmentId")
            Logger.instance.w("Unknown fragment %s", fragmentId)
        }
    }

    fun popAllFragments(fm: FragmentManager) {
        // An empty back stack just shows mode 0, mapped to photo or multi photo mode, without
        // pushing it.
        var index = fm.backStackEntryCount
        if (index == 0) {
            navigateTo(mapFragmentIndex(0), false)
            return
        }

        val currentBackStackEntry =
            fm.getBackStackEntryAt(fm.backStackEntryCount - 1)
        // Records the top entry's name before the stack is emptied.
        _screenName.value = currentBackStackEntry.name
        index = fm.backStackEntryCount
        // Pops each entry synchronously, so the stack is empty before the current screen is shown
        // again.
        for (i in 0 until index) {
            fm.popBackStackImmediate()
        }
        // Remaps for the current device count; for example id 0 with two enabled devices becomes
        // 5.
        currentFragmentId = mapFragmentIndex(currentFragmentId)
        navigateTo(
            currentFragmentId,
            pushInStack = false
        )
    }

    /** @return true if a back stack event is handled, or false if back stack is empty */
    fun popBackStack(fm: FragmentManager): Boolean {
        // Returns false only for an empty stack, leaving the caller to handle back itself.
        if (fm.backStackEntryCount > 0) {

            val currentBackStackEntry =
                fm.getBackStackEntryAt(fm.backStackEntryCount - 1)
            _screenName.value = currentBackStackEntry.name
            // Leaving ManageUnleashedsFragment also re-shows the current mode, remapped so it
            // matches the current number of enabled devices.
            if (screenName.value == ManageUnleashedsFragment::class.java.name) {
                fm.popBackStackImmediate()
                currentFragmentId = mapFragmentIndex(currentFragmentId)
                navigateTo(
                    currentFragmentId,
                    pushInStack = false
                )
            } else {
                fm.popBackStackImmediate()
            }
            return true
        }
        return false
    }


    /**
     * A click does not navigate by itself: it stores the mapped id in pendingFragmentId, which
     * setUnleashedVisible(false) later shows. Clicking the item already selected changes nothing.
     */
    fun onNavItemClick(pos: Int, navItem: NavItem) {
        Logger.instance.d("onItemClick pos $pos, navItem $navItem")

        val clickedNavItemId = navItem.fragmentId
        val selectedNavItem = _selectedNavItem.value
        if (selectedNavItem == null || clickedNavItemId != selectedNavItem) {

            _selectedNavItem.value = navItem.fragmentId
            val selectedId = mapFragmentIndex(navItem.fragmentId)
            pendingFragmentId = selectedId

            // Leaving the gallery (id 30) for another screen clears the callbacks on all enabled
            // devices.
            if (currentFragmentId == 30 && pendingFragmentId != 30) {
                // toList walks a separate list, so clearing callbacks does not alter the
                // collection being iterated.
                mainRepository.enabledUnleasheds.toList().forEach { it.clearCallbacks() }
            }
        }
    }

    fun onKeyboardVisibilityChanged(visible: Boolean) {
        // Only a real change is stored and logged, so observers are not notified for repeats.
        if (visible != keyboardOpen.value) {
            _keyboardOpen.value = visible
            Logger.instance.i("Keyboard open %b", visible)
        }
    }

    fun refreshLocation() {
        locationHandler.onActivityDestroyed()
    }

    fun updateUnleashedCount() {
        // Counts enabled devices for which compareDeviceVersion returns 1; for example results 1,
        // 0, 1 give a count of 2.
        var count = 0
        mainRepository.enabledUnleasheds.forEach {
            val result = firmwareUpdateManager.compareDeviceVersion(it)
            if (result == 1) count++
        }
        _unleashedCount.value = count
    }

    fun onFragmentSelected(fragmentId: Int) {
        // Ignores -1 and the screen already shown.
        if (fragmentId != -1 && currentFragmentId != fragmentId) {
            // Set here because navigateTo with removeFromBackStack = false leaves
            // currentFragmentId unchanged; that call also clears pendingFragmentId.
            currentFragmentId = fragmentId
            navigateTo(
                currentFragmentId,
                removeFromBackStack = false,
            )
        }
    }

    fun setUnleashedVisible(visible: Boolean) {
        _unleashedVisible.value = visible
        // Hiding is what consumes a pending nav choice. Example: pending 1 and current 0 shows id
        // 1 without pushing; navigateTo then makes 1 current, so a later hide does nothing.
        if (!visible) {
            if (pendingFragmentId != -1 && pendingFragmentId != currentFragmentId) {
                navigateTo(pendingFragmentId, false, true, null, MainActivity.AnimationType.NONE)
            }
        }
    }

    fun setCurrentFragmentId(id: Int) {
        // Changes the id only; no navigation or nav item update happens.
        currentFragmentId = id
    }

    private fun mapFragmentIndex(index: Int): Int {
        // More than one enabled device maps single-device mode ids to multi-device ones, otherwise
        // the reverse. Other ids pass through, so repeated calls are stable: 2 becomes 7 with two
        // devices, 7 becomes 2 with one, and 9 stays 9 either way.
        if (mainRepository.enabledUnleasheds.size > 1) {
            return when (index) {
                0 -> 5 // multi photo mode
                1 -> 6 // multi video mode
                2 -> 7 // multi timelapse mode
                3 -> 8 // multi auto ramping mode
                29 -> 31 // bracketing
                else -> index
            }
        } else {
            return when (index) {
                5 -> 0 // photo mode
                6 -> 1 // video mode
                7 -> 2 // timelapse mode
                8 -> 3 // auto ramping mode
                31 -> 29 // bracketing
                else -> index
            }
        }
    }

    /**
     * Returns a new instance on every call; ids 4, 14 and any unlisted value give null.
     */
    private fun createFragment(index: Int) = when (index) {
        0 -> PhotoModeFragment()
        1 -> VideoModeFragment()
        2 -> TimelapseModeFragment()
        3 -> AutoRampingModeFragment()
        5 -> MultiplePhotoModeFragment()
        6 -> MultipleVideoModeFragment()
        7 -> MultipleCameraTimelapseModeFragment()
        8 -> MultipleCameraAutoRampingModeFragment()
        9 -> InfoHomeFragment.newInstance()
        10 -> ManageUnleashedsFragment.create()
        11 -> FenlaVexFragment()
        12 -> AboutFragment()
        13 -> HelpFragment.newInstance()
        15 -> TermsAndConditionsFragment.newInstance()
        16 -> DataPrivacyFragment.newInstance()
        17 -> EditUnleashedFragment()
        18 -> FirmwareUpdateFragment()
        19 -> EditAccessoryFragment()
        20 -> BarcodeScanFragment()
        21 -> CheckListFragment()
        22 -> FullScreenFragment()
        23 -> AppSettingsFragment()
        24 -> BarcodeManualFragment()
        25 -> UnleashedSettingsFragment()
        26 -> BarcodeSettingsFragment()
        27 -> BarcodeNameListFragment()
        28 -> NorteTiaFragment()
        29 -> BracketingModeFragment()
        30 -> GalleryModeFragment()
        31 -> MultipleBracketingModeFragment()
        else -> null
    }

    private fun updateSelectedNavItem(currentFragmentId: Int) {
        // Maps multi-device ids back to single-device ids, so the same nav item stays highlighted
        // whatever the device count.
        _selectedNavItem.value = when (currentFragmentId) {
            5 -> 0 //MultiplePhotoModeFragment
            6 -> 1 //MultipleVideoModeFragment
            7 -> 2 //MultipleCameraTimelapseModeFragment
            8 -> 3 // MultipleCameraAutoRampingModeFragment
            31 -> 29 // MultipleBracketingModeFragment
            else -> {
                currentFragmentId
            }
        }
    }

    // Shown when a device reports a BLE protocol version below 4
    private suspend fun showBleVersionDialog(newModel: Unleashed) {
        // Returns without showing anything if the activity is finishing or a dialog is already
        // visible.
        val currentActivity =
            activityProvider.getActivity()
        if (currentActivity.isFinishing) return

        if (bleVersionDialog != null && bleVersionDialog!!.isShowing) {
            return
        }

        val builder = activityProvider.getManagerRegistry().dialogManager.createBuilder()
            .setTitle(resourcesManager.getString(R.string.only_supported_with_ble))
            .setMessage(resourcesManager.getString(R.string.ble_version_error))
            .setPositiveButton(resourcesManager.getString(R.string.update)) { dialog, _ ->
                mainRepository.setActiveUnleashed(newModel)
                // The device becomes both active and the firmware update target, then id 18
                // (FirmwareUpdateFragment) is pushed without changing currentFragmentId.
                mainRepository.setDfuUnleashed(newModel)
                navigateTo(
                    18,
                    pushInStack = true,
                    removeFromBackStack = false
                )
            }
            .setNegativeButton(resourcesManager.getString(R.string.not_now)) { dialog, _ ->
                bleVersionDialog?.dismiss()
                // Both declining and dismissing clear the reference, so a later low version report
                // can show the dialog again.
                bleVersionDialog = null
            }
            .setOnDismissListener { dialog ->
                bleVersionDialog?.dismiss()
                bleVersionDialog = null
            }

        // Stored before show so that the isShowing check blocks duplicates from later reports.
        bleVersionDialog = builder.create()
        bleVersionDialog?.show()
    }

    private val repositoryListener: MainRepository.UnleashedListListener =
        object : MainRepository.UnleashedListListener {
            override fun onUnleashedListChanged(newModel: Unleashed, removed: Boolean) {
                // Inactive devices are skipped for both additions and removals.
                if (!newModel.isActive()) {
                    return
                }

                if (!removed) {
                    newModel.addCallback(unleashedCallbackListener)
                } else {
                    // On removal, the callback is detached from the removed device only.
                    newModel.removeCallback(unleashedCallbackListener)
                }
            }
        }

    /**
     * One shared instance is added to every device, so removeCallback on a device finds the same
     * object.
     */
    private val unleashedCallbackListener: UnleashedCallback =
        object : UnleashedCallback {
            override fun onStateChanged(
                newModel: Unleashed,
                state: ConnectionState,
            ) {
                if (state == ConnectionState.CONNECTED) {
                    // Each transition to CONNECTED pauses through appStateManager for that device.
                    appStateManager.pauseEntagged(newModel)
                }
            }

            override fun onContainerAdded(
                newModel: Unleashed,
                container: ProtocolContainer,
            ) {
                if (newModel.isActive()) {
                    // Check if the container is a BleProtocolVersionContainer and its major version
                    if (container.type
                        == ResourceKey.DeviceInfoKey.BleProtocolVersion
                    ) {
                        // The cast relies on the type check above; a major version of 3, for
                        // example, triggers the dialog, while 4 or higher does not.
                        val version: Int =
                            (container as BleProtocolVersionContainer).major
                        if (version < 4) {
                            // Launch the suspending function to show the dialog
                            viewModelScope.launch {
                                // The callback is not suspending, so the dialog runs in a
                                // coroutine on viewModelScope.
                                showBleVersionDialog(newModel)
                            }
                        }
                    }
                }
            }
        }

    init {
        mainRepository.addListener(repositoryListener)

        viewModelScope.launch {
            // Runs in viewModelScope, so it is cancelled when the view model is cleared.
            callToActionScreenshotManager.start()
        }
    }

    override fun onCleared() {
        mainRepository.removeListener(repositoryListener)
        super.onCleared()
    }
}
