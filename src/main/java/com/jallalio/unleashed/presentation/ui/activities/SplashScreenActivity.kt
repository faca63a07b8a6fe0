/*
 * Shows the splash layout while manager initialization runs, then picks the next screen. The
 * initializer's Boolean flow is deduplicated and handed to NavigationCollector. On a true value,
 * the collector checks the launch intent for the deeplink extra. Without that extra, it restores
 * saved cameras as devices in the repository. It then starts onboarding or MainActivity and
 * finishes this activity. Restoring must come first, because openNextScreen reads the repository's
 * device list.
 */
package com.jallalio.unleashed.presentation.ui.activities

import app.activity.ActivityProvider
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import app.bluetooth.BluetoothConnector
import com.jallalio.unleashed.BuildConfig
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import camera.settings2.ManagerRegistry as UnleashedCreationHelper
import app.devices.ThemeValues
import app.devices.UnleashedManager
import entity.Camera
import app.gallery.ManagerInitializer
import app.gallery.ManagerRegistry
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import app.storage.localsource.UnleashedLocalSource
import app.unleashed.UnleashedDevice

class SplashScreenActivity :
    SplashScreenActivityBase(Lifecycle.State.RESUMED) {

    public companion object

    @Inject internal lateinit var mainRepository: UnleashedManager
    @Inject internal lateinit var colors: ThemeValues
    @Inject internal lateinit var managerInitHelper: ManagerInitializer

    @Inject internal lateinit var bleManager: BluetoothConnector

    @Inject internal lateinit var unleashedCreationHelper: UnleashedCreationHelper

    @Inject internal lateinit var unleashedLocalSource: UnleashedLocalSource

    @Inject override lateinit var activityProvider: ActivityProvider

    @Inject override lateinit var managers: ManagerRegistry

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.splash_screen)
        lifecycleScope.launch {
            // Equal values in a row are dropped, so two true emissions in a row do not restore
            // devices and open the next screen twice.
            managerInitHelper.initialize().distinctUntilChanged()
                .collect(collector = NavigationCollector(activity = this@SplashScreenActivity))
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.navigationBarColor = colors.cameraChromeContainer
    }

    private suspend fun createUnleasheds() {
        val savedUnleasheds: List<Camera> = unleashedLocalSource.loadAllUnleasheds()
        // Restores every saved camera before any navigation decision is made.
        savedUnleasheds
            .forEach { camera: Camera ->
                val device: BluetoothDevice? = bleManager.getDeviceFromAddress(camera.address)
                // A camera whose address yields no device from the connector is skipped, so the
                // repository can hold fewer entries than were saved.
                device?.let {
                    val unleashed: UnleashedDevice = UnleashedDevice.createFromEntity(it, camera, unleashedCreationHelper)
                    mainRepository.addUnleashed(unleashed = unleashed)
                }
            }
    }

    private fun openNextScreen(hasDeeplinkExtra: Boolean) {
        val nextIntent: Intent =
            if (hasSavedUnleasheds().not() && hasDeeplinkExtra.not()) {
                // The comparison ignores case, and any other flavor name opens the alternative
                // onboarding.
                if (BuildConfig.FLAVOR.equals("unleashed", ignoreCase = true)) {
                    Intent(this, OnBoardingActivity::class.java)
                } else {
                    Intent(this, OnBoardingEntaggedActivity::class.java)
                }
            } else {
                // Carries all of the splash intent's extras, including the deeplink key, over to
                // MainActivity.
                Intent(this, MainActivity::class.java).putExtras(intent)
            }
        startActivity(nextIntent)
        // Finishing removes the splash from the back stack, so pressing back on the next screen
        // does not return here.
        finish()
    }

    private fun checkDeeplinkExtra(): Boolean {
        return intent.hasExtra("com.jallalio.unleashed.presentation.ui.activities.SplashScreenActivity.DeeplinkMainActivity")
    }

    private fun hasSavedUnleasheds(): Boolean {
        return mainRepository.unleasheds.isNotEmpty()
    }

    /**
     * Once the managers report completion, restores the saved devices (unless opened from a deeplink)
     * and moves on to the next screen.
     */
    private class NavigationCollector(private val activity: SplashScreenActivity) :
        FlowCollector<Boolean> {
        override suspend fun emit(hasCompleted: Boolean) {
            // A false emission does nothing, and the collector waits for the next value.
            if (hasCompleted) {
                val hasDeeplinkExtra: Boolean = activity.checkDeeplinkExtra()
                // this has to be set before to open MainActivity
                if (hasDeeplinkExtra.not()) {
                    activity.createUnleasheds()
                }
                activity.openNextScreen(hasDeeplinkExtra)
            }
        }
    }
}
