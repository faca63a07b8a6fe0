/*
 * Builds the objects scoped to one activity and injects activities, fragments, view models,
 * services and custom views with them or with application-wide objects from ApplicationComponents.
 * ActivityComponents owns a lazily built ManagerRegistry, hands it out through provide and the
 * activity inject methods, and creates FragmentComponents and ViewComponents through the builders
 * Hilt asks for. Fragments are injected on two paths: a fragment-lifecycle callback registered
 * when the component is constructed, and the FragmentComponents inject methods, both of which can
 * end in ApplicationComponents.injectMembers. ViewModelComponents builds view models by
 * reflection, filling each constructor parameter from the SavedStateHandle or from
 * ApplicationComponents.provide.
 */
package app.camera.settings

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.gallery2.GalleryModeFragment
import app.gallery2.GalleryModeInjector
import app.manage.ManageUnleashedsFragment
import app.manage.ManageUnleashedsFieldInjector
import app.manage.ManageUnleashedsInjector
import app.settings3.AppSettingsFragment
import app.settings3.SettingsInjector
import app.tags.AddTagFragment
import app.tags.AddTagInjector
import app.timelapse.FragmentInjector
import app.timelapse2.TimelapseInjector
import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.CheckListFragment
import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.DeviceSearchFragment
import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.DeviceSearchFragmentInjector
import com.jallalio.unleashed.presentation.ui.fragments.addUnleashed.CheckListFragmentInjector
import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.OnBoardingUnleashedPageFourFragment
import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.OnBoardingUnleashedPageOneFragment
import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.PageFourFieldInjector
import com.jallalio.unleashed.presentation.ui.fragments.onBoardingUnleashed.PageOneFieldInjector
import dagger.hilt.android.components.ViewWithFragmentComponent
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.managers.ViewComponentManager
import dagger.hilt.internal.GeneratedComponent
import di.PageFourComponent
import di.PageOneComponent
import injection.CheckListFragmentComponent
import injection.DeviceSearchFragmentComponent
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

    /**
     * The callback is registered with recursive set to true, so fragments nested inside other
     * fragments are covered too; only fragments attached after this component is constructed are
     * seen.
     */
    init {
        // Fragments without a generated injector get their @Inject fields as they attach.
        (activity as? FragmentActivity)?.supportFragmentManager?.registerFragmentLifecycleCallbacks(
            object : FragmentManager.FragmentLifecycleCallbacks() {
                // onFragmentPreAttached runs before the fragment's own onAttach, so the fields are
                // set before the fragment's attach code can read them.
                override fun onFragmentPreAttached(fm: FragmentManager, f: Fragment, context: Context) {
                    app.injectMembers(f, this@ActivityComponents)
                }
            }, true
        )
    }

    /** The activity's own objects by type (null for the app-wide ones). */
    fun provide(type: Class<*>): Any? = when {
        // The checks run in order: the registry and its BLE manager come first, then anything the
        // activity itself satisfies. Reading managerRegistry here builds it if no inject call has
        // done so yet.
        type == ManagerRegistry::class.java -> managerRegistry
        type == BleRequestManager::class.java -> managerRegistry.bleRequestManager
        // isInstance also matches supertypes and interfaces, so asking for Activity or Context
        // returns this activity.
        type.isInstance(activity) -> activity
        else -> null
    }

    /**
     * Built at most once per component, on first access; provide and every inject method share
     * this one instance, so provide(BleRequestManager) returns the same object the registry holds.
     */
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

    /**
     * managerRegistry is the only activity-scoped value passed; the rest are application-wide
     * objects taken from app.
     */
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

    /**
     * This method never reads managerRegistry, so for this activity the managers are built only if
     * provide asks for them.
     */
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

    /**
     * Passes the activity provider, the manager registry and the resource provider, in that order,
     * to the three setters.
     */
    override fun inject(activity: MainActivity) {
        MainActivityFieldInjector.setFactory(activity, app.activityProvider)
        MainActivityFieldInjector.setRepository(activity, managerRegistry)
        MainActivityFieldInjector.setNavigator(activity, app.resourceProvider)
    }

    /**
     * The factory comes from the application component, so activities and fragments draw on the
     * same one.
     */
    override fun getHiltInternalFactoryFactory() = app.internalFactoryFactory()

    /**
     * fragment(...) must be called before build(); otherwise reading the lateinit field throws
     * UninitializedPropertyAccessException. Each build creates a new FragmentComponents.
     */
    override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
        private lateinit var fragment: Fragment
        override fun fragment(fragment: Fragment) = apply { this.fragment = fragment }
        override fun build(): FragmentComponent = FragmentComponents(app, this@ActivityComponents, fragment)
    }

    /**
     * The view argument is discarded, since ViewComponents needs only the application component.
     */
    override fun viewComponentBuilder(): ViewComponentBuilder = object : ViewComponentBuilder {
        override fun view(view: View) = this
        override fun build(): ViewComponent = ViewComponents(app)
    }
}

/**
 * The view-model component: a provider for each view model that takes constructor arguments, keyed
 * by its class, for Hilt's view-model factory (the activities' and Hilt-based fragments'
 * `by viewModels()`); the other fragments get [ApplicationComponents.viewModelFactory] directly.
 */
class ViewModelComponents(private val app: ApplicationComponents, private val handle: SavedStateHandle?) :
    ScreenComponentBase() {

    /**
     * Only the classes listed here get a provider; any other view model has no entry in the map.
     */
    companion object {
        val keys: Set<Class<*>> = setOf(MainActivityViewModel::class.java)
    }

    /**
     * Each call to a provider builds a new instance. constructors lists public constructors only,
     * and single() throws unless there is exactly one. For a constructor (SavedStateHandle, X),
     * the arguments become [handle, app.provide(X, null)]; handle may be null.
     */
    override fun getHiltViewModelMap(): Map<Class<*>, Provider<ViewModel>> = keys.associateWith { type ->
        Provider {
            val constructor = type.constructors.single()
            constructor.newInstance(*constructor.parameterTypes.map {
                if (it == SavedStateHandle::class.java) handle else app.provide(it, null)
            }.toTypedArray()) as ViewModel
        }
    }

    /**
     * No view model here uses assisted injection.
     */
    override fun getHiltViewModelAssistedMap(): Map<Class<*>, Any> = emptyMap()
}

/** The fragment component: injects the fragments whose Hilt bases ask for it. */
class FragmentComponents(
    private val app: ApplicationComponents,
    private val activity: ActivityComponents,
    private val fragment: Fragment,
) : FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint,
    ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent,
    GalleryModeInjector, FragmentInjector, SettingsInjector, TimelapseInjector, AddTagInjector,
    ManageUnleashedsInjector, CheckListFragmentComponent, DeviceSearchFragmentComponent,
    PageOneComponent, PageFourComponent {

    /**
     * Takes the same path as the pre-attach callback in ActivityComponents, passing the activity
     * component along with the fragment.
     */
    private fun injectFields(target: Fragment) = app.injectMembers(target, activity)

    override fun inject(fragment: GalleryModeFragment) = injectFields(fragment)
    override fun inject2(timelapseModeFragment: app.timelapse.TimelapseModeFragment) = injectFields(timelapseModeFragment)
    override fun inject(fragment: AppSettingsFragment) = injectFields(fragment)
    override fun inject(fragment: app.timelapse2.TimelapseModeFragment) = injectFields(fragment)
    override fun inject(fragment: AddTagFragment) = injectFields(fragment)
    /**
     * This fragment is filled by its own field injector, with the theme values and the resource
     * provider, rather than by injectMembers.
     */
    override fun inject(fragment: ManageUnleashedsFragment) {
        ManageUnleashedsFieldInjector.setNavigator(fragment, app.themeValues)
        ManageUnleashedsFieldInjector.setImageLoader(fragment, app.resourceProvider)
    }
    override fun injectCheckListFragment(fragment: CheckListFragment) =
        CheckListFragmentInjector.setPresenter(fragment, app.crashlyticsManager)

    /**
     * One deviceSearchManager instance serves as both scanner and BLE connector, so both fields
     * point to the same object.
     */
    override fun injectDeviceSearchFragment(fragment: DeviceSearchFragment) {
        DeviceSearchFragmentInjector.setStringProvider(fragment, app.resourceProvider)
        DeviceSearchFragmentInjector.setScanner(fragment, app.deviceSearchManager)
        DeviceSearchFragmentInjector.setBleConnector(fragment, app.deviceSearchManager)
        DeviceSearchFragmentInjector.setDeviceStore(fragment, app.unleashedManager)
        DeviceSearchFragmentInjector.setLocationChecker(fragment, app.requirementsManager)
        DeviceSearchFragmentInjector.setPluralProvider(fragment, app.cameraSettingsProvider)
        DeviceSearchFragmentInjector.setPairingConfig(fragment, app.unleashedCreationHelper)
    }

    /**
     * Pages one and four receive the same session store and session objects, so whatever one page
     * writes to them, the other sees.
     */
    override fun injectPageOneFragment(fragment: OnBoardingUnleashedPageOneFragment) {
        PageOneFieldInjector.setSessionStore(fragment, app.unleashedManager)
        PageOneFieldInjector.setSession(fragment, app.virtualUnleashed)
    }

    override fun injectPageFourFragment(fragment: OnBoardingUnleashedPageFourFragment) {
        PageFourFieldInjector.setSessionStore(fragment, app.unleashedManager)
        PageFourFieldInjector.setSession(fragment, app.virtualUnleashed)
    }

    override fun getHiltInternalFactoryFactory() = app.internalFactoryFactory()

    /**
     * As with the activity's view builder, the view is discarded and each build creates a new
     * ViewComponents.
     */
    override fun viewWithFragmentComponentBuilder(): ViewWithFragmentComponentBuilder = object : ViewWithFragmentComponentBuilder {
        override fun view(view: View) = this
        override fun build(): ViewWithFragmentComponent = ViewComponents(app)
    }
}

/** The service component: injects LocationService. */
class ServiceComponents(private val app: ApplicationComponents) : ServiceComponentBase() {
    /**
     * Delegates wholly to the application component.
     */
    override fun injectLocationService(locationService: LocationService) {
        app.injectLocationService(locationService)
    }
}

/** The view component: injects the custom views that take injected fields. */
class ViewComponents(private val app: ApplicationComponents) : CustomViewBase(), ViewWithFragmentComponent {
    /**
     * Both custom views receive the theme values as their listener.
     */
    override fun inject(view: com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingContainerView) {
        com.jallalio.unleashed.presentation.ui.customViews.ContainerViewFieldInjector.injectListener(view, app.themeValues)
    }

    override fun inject(view: com.jallalio.unleashed.presentation.ui.customViews.TimelapseSettingsArrowView) {
        com.jallalio.unleashed.presentation.ui.customViews.ArrowViewFieldInjector.injectListener(view, app.themeValues)
    }
}
