package app.camera.settings

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.gallery.*
import app.main.MainActivityFieldInjector
import com.jallalio.unleashed.presentation.ui.activities.*
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivityViewModel
import com.jallalio.unleashed.services.LocationService
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewComponentBuilder
import javax.inject.Provider

/**
 * The activity component: the activity's own managers (they register for activity results, so they
 * are built while the activity is created, when Hilt injects it) and the activities' injection.
 */
class ActivityComponents(private val app: ApplicationComponents, private val activity: Activity) : ActivityComponentBase() {

    private val managerRegistry by lazy {
        ManagerRegistry(
            PermissionManager(activity, app.sharedPreferencesManager),
            CredentialManager(activity, app.sharedPreferencesManager),
            FilePickerLauncher(activity),
            LocationSettingsManager(activity),
            NfcManager(activity, app.appSettingsManager),
            MessageDialog(activity),
            BleRequestManager(activity, app.bluetoothStateMonitor, app.bluetoothManager)
        )
    }

    override fun inject(activity: SplashScreenActivity) {
        SplashScreenMembersInjector.injectActivityProvider(activity, app.activityProvider)
        SplashScreenMembersInjector.injectBleManager(activity, app.bluetoothConnector)
        SplashScreenMembersInjector.injectColors(activity, app.themeValues)
        SplashScreenMembersInjector.injectMainRepository(activity, app.unleashedManager)
        SplashScreenMembersInjector.injectManagerInitHelper(activity, app.managerInitializer)
        SplashScreenMembersInjector.injectManagers(activity, managerRegistry)
        SplashScreenMembersInjector.injectUnleashedCreationHelper(activity, app.unleashedCreationHelper)
        SplashScreenMembersInjector.injectUnleashedLocalSource(activity, app.unleashedLocalSource)
    }

    override fun inject(activity: OnBoardingActivity) {
        OnBoardingMembersInjector.injectActivityProvider(activity, app.activityProvider)
        OnBoardingMembersInjector.injectMainRepository(activity, app.unleashedManager)
        OnBoardingMembersInjector.injectManagers(activity, managerRegistry)
    }

    override fun inject(activity: OnBoardingEntaggedActivity) {
        OnBoardingEntaggedMembersInjector.injectActivityProvider(activity, app.activityProvider)
        OnBoardingEntaggedMembersInjector.injectMainRepository(activity, app.unleashedManager)
        OnBoardingEntaggedMembersInjector.injectManagers(activity, managerRegistry)
    }

    override fun inject(activity: AddUnleashedActivity) {
        AddUnleashedMembersInjector.injectActivityProvider(activity, app.activityProvider)
        AddUnleashedMembersInjector.injectManagers(activity, managerRegistry)
    }

    override fun inject(activity: NotificationActivity) {
        NotificationMembersInjector.injectFirebaseCrashlyticsManager(activity, app.crashlyticsManager)
    }

    override fun inject(activity: SendLogsActivity) {
        SendLogsMembersInjector.injectActivityProvider(activity, app.activityProvider)
        SendLogsMembersInjector.injectBleManager(activity, app.bluetoothConnector)
        SendLogsMembersInjector.injectFileLoggingManager(activity, app.fileLoggingManager)
        SendLogsMembersInjector.injectMainRepository(activity, app.unleashedManager)
        SendLogsMembersInjector.injectManagerInitHelper(activity, app.managerInitializer)
        SendLogsMembersInjector.injectManagers(activity, managerRegistry)
        SendLogsMembersInjector.injectUnleashedCreationHelper(activity, app.unleashedCreationHelper)
        SendLogsMembersInjector.injectUnleashedLocalSource(activity, app.unleashedLocalSource)
    }

    override fun inject(activity: MainActivity) {
        MainActivityFieldInjector.setFactory(activity, app.activityProvider)
        MainActivityFieldInjector.setRepository(activity, managerRegistry)
        MainActivityFieldInjector.setNavigator(activity, app.resourceProvider)
    }

    override fun getHiltInternalFactoryFactory() = app.internalFactoryFactory()

    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        private lateinit var fragment: Fragment
        override fun fragment(fragment: Fragment) = apply { this.fragment = fragment }
        override fun build(): FragmentComponent = FragmentComponents(app, this@ActivityComponents, fragment)
    }

    override fun viewComponentBuilder(): ViewComponentBuilder = object : ViewComponentBuilder {
        override fun view(view: View) = this
        override fun build(): ViewComponent = ViewComponents(app)
    }
}

/**
 * The view-model component: a provider for each view model that takes constructor arguments, keyed
 * by its class, for Hilt's view-model factory (the fragments' and activities' `by viewModels()`).
 */
class ViewModelComponents(private val app: ApplicationComponents, private val handle: SavedStateHandle?) :
    ScreenComponentBase() {

    companion object {
        val keys: Set<Class<*>> = setOf(MainActivityViewModel::class.java)
    }

    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = mapOf(
        MainActivityViewModel::class.java to Provider {
            MainActivityViewModel(
                app.unleashedManager, app.crashlyticsManager, app.managerInitializer, app.requirementsManager,
                app.firmwareUpdateManager, app.deviceSearchManager, app.activityProvider, app.resourceProvider,
                AppStateManager(app.unleashedManager), CallToActionScreenshotManager(app.application, app.firebaseStorageManager),
                BottomSheetManager(app.resourceProvider), app.locationHandler
            )
        }
    )

    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
}

/** The service component: injects LocationService. */
class ServiceComponents(private val app: ApplicationComponents) : ServiceComponentBase() {
    override fun injectLocationService(locationService: LocationService) {
        app.injectLocationService(locationService)
    }
}

/** The view component: injects the custom views that take injected fields. */
class ViewComponents(private val app: ApplicationComponents) : CustomViewBase() {
    override fun inject(view: com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView) {
        com.jallalio.unleashed.presentation.ui.customViews.ContainerViewFieldInjector.injectListener(view, app.themeValues)
    }

    override fun inject(view: com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView) {
        com.jallalio.unleashed.presentation.ui.customViews.ArrowViewFieldInjector.injectListener(view, app.themeValues)
    }
}
