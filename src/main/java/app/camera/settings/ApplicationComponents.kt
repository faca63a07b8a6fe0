/*
 * Builds and holds the app's object graph, which Hilt's generated entry points reach through the
 * overridden builder and inject methods. Each app-wide object is a lazy property, so reading one
 * builds the objects it depends on first. Objects that no property names are found by type at run
 * time through provide. provide asks the activity component first, then the public getters of this
 * class, and finally builds the object through its constructor and caches it in built. Reflection
 * also sets @Inject fields, builds view models, and creates each camera's TransferManager.
 * builder() must be given an ApplicationContextModule before build().
 */
package app.camera.settings

import android.app.Activity
import android.app.Application
import android.app.Service
import android.bluetooth.BluetoothManager
import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import analytics.FirmwareAnalytics
import app.activity.ActivityProvider
import app.ble.parse.CharacteristicParser
import app.ble.parse.VirtualWriter
import app.bluetooth.BleScanner
import app.bluetooth.BluetoothConnector
import app.bluetooth.ScanRateLimiter
import app.changelog.ChangelogParserManager
import app.crashlytics.CrashlyticsManager
import app.device.decode.*
import app.devices.ResourceProvider
import app.devices.ThemeValues
import app.devices.UnleashedManager
import app.di.AppIdentity
import app.di.AppModule
import app.di.SystemServiceProvider
import app.gallery.*
import app.layout.TimelapseArrowMapper
import app.layout.TimelapseSettingsManager
import app.logging.CrashlyticsTree
import app.logging.DedupingTree
import app.logging.FileLoggingManager
import app.logging.LogHelper
import app.search.DeviceSearchManager
import app.storage.localsource.UnleashedLocalSource
import app.unleashed.VirtualCameraController
import camera.settings2.CameraSettingsCatalog
import com.jallalio.unleashed.App
import com.jallalio.unleashed.ApplicationLifecycleListener
import com.jallalio.unleashed.R
import com.jallalio.unleashed.presentation.ui.activities.*
import com.jallalio.unleashed.presentation.ui.activities.main.MainActivity
import dagger.hilt.android.ActivityRetainedLifecycle
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.components.ViewComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.components.ViewWithFragmentComponent
import dagger.hilt.android.internal.builders.*
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.RetainedLifecycleImpl
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import firmware.update.FirmwareUpdateFileManager
import firmware.update.FirmwareUpdateManager
import javax.inject.Inject
import javax.inject.Provider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.createSavedStateHandle
import androidx.lifecycle.viewmodel.CreationExtras
import com.jallalio.unleashed.services.LocationService
import device.settings.LocationHandler
import java.lang.reflect.Method
import table.EncodingTableManager
import table.EncodingTableSource
import transfer.TransferPayloadHandler
import transfer.TransferPayloadStorage
import camera.settings2.ManagerRegistry as UnleashedCreationHelper

/**
 * The app's composition root, written by hand the way Dagger writes Hilt's components: the
 * application component (BaseUnleashedApplication builds it through builder()) holds the app-wide
 * objects, each built once on first use, and builds the activity-retained, activity, fragment, view,
 * view-model and service components that Hilt's component managers ask for through the entry points.
 * Each component injects its targets through their *MembersInjector / *Injector setters.
 */
class ApplicationComponents private constructor(internal val application: Application) : ReceiverComponentBase() {

    /**
     * A one-shot builder whose only input is the module that supplies the Application.
     */
    class Builder {
        private var module: ApplicationContextModule? = null

        fun applicationContextModule(module: ApplicationContextModule) = apply { this.module = module }

        /**
         * If applicationContextModule was never called, module!! throws a NullPointerException
         * here, before any graph exists.
         */
        fun build() = ApplicationComponents(ApplicationContextModule_ProvideApplicationFactory.provideApplication(module!!))
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }

    /**
     * Every object below is handed the application itself, never an activity, so none of them
     * keeps an activity alive.
     */
    private val context: Context get() = application

    // App-wide objects
    val sessionId: String by lazy { AppIdentity.generateUuid() }
    /**
     * Each lazy uses Kotlin's default synchronized mode, so each value is built once on first
     * read, even when threads race. Reading one value builds its dependencies in turn: reading
     * errorMapper first builds constantTableMapper, resourceProvider, tableManager and
     * crashlyticsManager.
     */
    val crashlyticsManager by lazy { AppModule.provideCrashlyticsManager() }
    val bluetoothManager: BluetoothManager by lazy { SystemServiceProvider.getBluetoothManager(context) }
    val database by lazy { AppModule.provideDatabase(context) }
    /**
     * The first read of this value also builds the database.
     */
    val unleashedLocalSource by lazy { UnleashedLocalSource(database.unleashedDao) }
    val resourceProvider by lazy { ResourceProvider(context) }
    val themeValues by lazy { ThemeValues(context) }
    val fileManager by lazy { FileManager(context) }
    val sharedPreferencesManager by lazy { SharedPreferencesManager(context) }
    val activityProvider by lazy { ActivityProvider(context) }
    /**
     * authService and apiService share this one HTTP client but use separate Retrofit instances
     * with their own base URLs.
     */
    val photoServiceHttpClient by lazy { app.di.NetworkModule.createHttpClient() }
    val authService by lazy {
        app.di.NetworkModule.run { createAuthService(createAuthRetrofit(getAuthBaseUrl(), photoServiceHttpClient, createConverterFactory())) }
    }
    val apiService by lazy {
        app.di.NetworkModule.run { createApiService(createRetrofit(getApiBaseUrl(), photoServiceHttpClient, createConverterFactory())) }
    }
    val firebaseStorageManager by lazy { AppModule.provideImageCache(context) }
    val firestoreManager by lazy { AppModule.provideAnalytics() }
    val firmwareAnalytics: FirmwareAnalytics by lazy { AppModule.provideStorage(context) }
    val tableManager by lazy { EncodingTableManager(EncodingTableSource(context)) }
    /** Each camera's transfer manager, its other parts from this graph. */
    val transferManagerFactory by lazy {
        // Each request builds a new TransferManager through its one public constructor; single()
        // throws if there are none or several. The lambda's second argument goes first, then its
        // first. Every further parameter is resolved by type with no activity, so app-wide objects
        // are shared between all cameras.
        app.gallery.TransferManager.RequestFactory { unleashed, camera ->
            val parts = app.gallery.TransferManager::class.java.constructors.single().parameterTypes.drop(2).map { provide(it, null) }
            app.gallery.TransferManager::class.java.constructors.single().newInstance(camera, unleashed, *parts.toTypedArray()) as app.gallery.TransferManager
        }
    }
    val valueFactory by lazy { ValueFactory(resourceProvider, tableManager) }
    val constantTableMapper by lazy { ConstantTableMapper(tableManager, crashlyticsManager) }
    val errorMapper by lazy { ErrorMapper(constantTableMapper, resourceProvider, tableManager, crashlyticsManager) }
    val permissionsMapper by lazy { PermissionsMapper(errorMapper) }
    val parameterMapper by lazy { ParameterMapper(tableManager, errorMapper, permissionsMapper) }
    val batteryLevelMapper by lazy { BatteryLevelMapper(tableManager) }
    val configMapper by lazy { ConfigMapper(permissionsMapper) }
    val controlContainerMapper by lazy { ControlContainerMapper(permissionsMapper) }
    val focusControlMapper by lazy { FocusControlMapper(controlContainerMapper) }
    val cameraControlMapper by lazy { CameraControlMapper(controlContainerMapper) }
    val firmwareVersionMapper by lazy { FirmwareVersionMapper(crashlyticsManager) }
    val appSettingsManager by lazy { AppSettingsManager(resourceProvider, sharedPreferencesManager, valueFactory) }
    val timelapseSettingsManager by lazy {
        TimelapseSettingsManager(resourceProvider, valueFactory, sharedPreferencesManager, TimelapseArrowMapper(valueFactory))
    }
    val cameraSettingsProvider by lazy {
        CameraSettingsProvider(context, resourceProvider, batteryLevelMapper, timelapseSettingsManager)
    }
    /**
     * The VirtualWriter and CameraSettingsCatalog made here belong to this controller alone. No
     * getter returns them, so provide would construct separate instances of those types.
     */
    val virtualUnleashed by lazy {
        VirtualCameraController(
            cameraSettingsProvider, resourceProvider, tableManager, crashlyticsManager,
            VirtualWriter(parameterMapper, configMapper, controlContainerMapper, focusControlMapper, cameraControlMapper),
            parameterMapper, CameraSettingsCatalog(batteryLevelMapper, parameterMapper), valueFactory
        )
    }
    /**
     * Reading unleashedManager builds virtualUnleashed, which builds cameraSettingsProvider, the
     * mappers and tableManager first.
     */
    val unleashedManager by lazy { UnleashedManager(crashlyticsManager, virtualUnleashed) }
    val bluetoothStateMonitor by lazy { BluetoothStateMonitor(context, bluetoothManager) }
    val locationProviderMonitor by lazy {
        LocationProviderMonitor(context, SystemServiceProvider.getLocationManager(context))
    }
    val notificationManager by lazy { SystemServiceProvider.getNotificationManager(context) }
    val requirementsManager by lazy {
        RequirementsManager(activityProvider, resourceProvider, bluetoothStateMonitor, locationProviderMonitor)
    }
    val bluetoothConnector by lazy { BluetoothConnector(context, bluetoothManager, crashlyticsManager) }
    /**
     * The rate limiter is created only for this scanner, so its limits apply to this one
     * BleScanner.
     */
    val bleScanner by lazy { BleScanner(bluetoothManager, requirementsManager, ScanRateLimiter()) }
    val deviceSearchManager by lazy { DeviceSearchManager(bleScanner, bluetoothConnector, unleashedManager) }
    val firmwareUpdateFileManager by lazy {
        FirmwareUpdateFileManager(resourceProvider, fileManager, firebaseStorageManager, firestoreManager, firmwareVersionMapper)
    }
    val firmwareUpdateManager by lazy {
        FirmwareUpdateManager(
            context, firmwareUpdateFileManager,
            ChangelogParserManager(resourceProvider, fileManager, firmwareVersionMapper),
            firmwareAnalytics, deviceSearchManager
        )
    }
    val transferPayloadHandler by lazy { TransferPayloadHandler(TransferPayloadStorage(context)) }
    val firmwareVersionMapper3 by lazy { FirmwareVersionMapper3(firmwareVersionMapper) }
    /**
     * The mappers that appear only here are new instances owned by the parser. The rest are the
     * shared lazy values above, so their state is the same one other objects see.
     */
    val characteristicParser: CharacteristicParser by lazy {
        CharacteristicParser(
            crashlyticsManager, batteryLevelMapper, parameterMapper,
            ExtendedParameterMapper(tableManager, errorMapper, permissionsMapper), TextValueMapper(crashlyticsManager),
            SerialNumberMapper(crashlyticsManager), ModelNameMapper(crashlyticsManager), SerialCodeMapper(crashlyticsManager),
            DeviceNameMapper(crashlyticsManager), CameraModelMapper(tableManager, resourceProvider, firmwareAnalytics),
            firmwareVersionMapper3, transferPayloadHandler, ModelCodeMapper(tableManager), configMapper,
            controlContainerMapper, focusControlMapper, ExposureControlMapper(controlContainerMapper), cameraControlMapper,
            PermissionStateMapper(permissionsMapper)
        )
    }
    /**
     * Reading this value forces the Bluetooth, device-search, firmware-update and database chains
     * to be built.
     */
    val unleashedCreationHelper by lazy {
        UnleashedCreationHelper(
            bluetoothConnector, deviceSearchManager, crashlyticsManager, tableManager, characteristicParser,
            transferPayloadHandler, firmwareVersionMapper3, firmwareUpdateManager, unleashedLocalSource,
            cameraSettingsProvider, bluetoothManager, firmwareVersionMapper, resourceProvider
        )
    }
    val logHelper by lazy { LogHelper(resourceProvider, unleashedManager) }
    /**
     * Gets the process-wide sessionId, so all file logs written by one process share one id.
     */
    val fileLoggingManager by lazy {
        FileLoggingManager(sessionId, fileManager, unleashedManager, firebaseStorageManager, logHelper)
    }
    val barcodeLogManager by lazy { BarcodeLogManager(fileManager) }
    val locationHandler by lazy {
        LocationHandler(context, unleashedManager, tableManager, deviceSearchManager, requirementsManager)
    }
    val appStateManager by lazy { AppStateManager(unleashedManager) }
    val callToActionScreenshotManager by lazy { CallToActionScreenshotManager(context, firebaseStorageManager) }
    val bottomSheetManager by lazy { BottomSheetManager(resourceProvider) }
    val errorInjectionManager by lazy { ErrorInjectionManager() }
    /**
     * Reading this value builds the table manager, both firmware managers, file logging, the
     * virtual controller, the scanner and the barcode log manager together.
     */
    val managerInitializer by lazy {
        ManagerInitializer(
            tableManager, firmwareUpdateFileManager, firmwareUpdateManager, fileLoggingManager,
            virtualUnleashed, bleScanner, barcodeLogManager
        )
    }

    /**
     * Hands the app the shared logging objects. The DedupingTree, CrashlyticsTree, CrashLogHandler
     * and lifecycle listener are made fresh on each call, but they wrap the same
     * fileLoggingManager, logHelper and sessionId.
     */
    override fun inject(instance: App) {
        AppSetters.setVersionName(instance, sessionId)
        AppSetters.setNotifier(instance, fileLoggingManager)
        AppSetters.setSyncManager(instance, managerInitializer)
        AppSetters.setBillingClient(instance, crashlyticsManager)
        AppSetters.setLogger(instance, DedupingTree(fileLoggingManager, logHelper))
        AppSetters.setCrashReporter(instance, CrashlyticsTree(crashlyticsManager, logHelper))
        AppSetters.setSettingsStore(instance, CrashLogHandler(context, sessionId, logHelper))
        AppSetters.setLifecycleListener(
            instance, ApplicationLifecycleListener(unleashedManager, bluetoothConnector, deviceSearchManager)
        )
    }

    fun injectLocationService(service: LocationService) = injectMembers(service, null)

    /** The app-wide objects above by type: the public getters of this class. */
    private val providers: Map<Class<*>, Method> by lazy {
        // Keeps only public methods of this class that take no parameters and start with "get",
        // which includes the lazy properties' getters. A constructor parameter of type String
        // therefore resolves to sessionId. When two getters return the same type, associateBy
        // keeps whichever comes later, and the JVM does not fix the order of declaredMethods.
        ApplicationComponents::class.java.declaredMethods
            .filter { it.parameterCount == 0 && it.name.startsWith("get") && java.lang.reflect.Modifier.isPublic(it.modifiers) }
            .associateBy { it.returnType }
    }

    /** The object of the given type: the activity's own managers first, then the app-wide ones. */
    fun provide(type: Class<*>, activity: ActivityComponents?): Any =
        activity?.provide(type)
            ?: (providers[type] ?: providers.entries.firstOrNull { type.isAssignableFrom(it.key) }?.value)?.invoke(this)
            ?: synchronized(built) { built[type] ?: construct(type).also { built[type] = it } }

    /** App-wide objects that no getter above names, built once through their constructor. */
    private val built = HashMap<Class<*>, Any>()

    /**
     * Called only under the built lock, from provide. Locks are re-entrant, so the recursive
     * provide calls below can enter it again on the same thread.
     */
    private fun construct(type: Class<*>): Any {
        // A request for Application or any supertype, such as Context, gets the application.
        if (type.isAssignableFrom(Application::class.java)) return application
        // The DAOs come from the database.
        database.javaClass.methods.firstOrNull { it.parameterCount == 0 && it.returnType == type }
            ?.let { return it.invoke(database)!! }
        // With several public constructors, the one with the most parameters wins. An interface
        // has no constructor, so asking for one that no getter returns throws this exception.
        val constructor = type.constructors.filter { !it.isSynthetic }.maxByOrNull { it.parameterCount }
            ?: throw IllegalStateException("Nothing provides ${type.name}")
        // Arguments are resolved with no activity, so a cached app-wide object never holds an
        // activity's managers.
        return constructor.newInstance(*constructor.parameterTypes.map { provide(it, null) }.toTypedArray())
    }

    /**
     * Sets the @Inject fields of the target (its class and superclasses) from this graph, by their
     * type; the way fragments, views and services without a generated injector are injected.
     */
    fun injectMembers(target: Any, activity: ActivityComponents?) {
        // Walks from the target's own class up through its superclasses, stopping before Any, so
        // inherited @Inject fields are set too.
        var type: Class<*>? = target.javaClass
        while (type != null && type != Any::class.java) {
            // declaredFields includes private fields, which is why each one is made accessible
            // before it is set.
            type.declaredFields.filter { it.isAnnotationPresent(Inject::class.java) }.forEach {
                it.isAccessible = true
                // If provide throws for one field, fields set earlier in the walk stay set.
                it.set(target, provide(it.type, activity))
            }
            type = type.superclass
        }
    }

    /**
     * Builds a view model through its constructor, each argument taken from this graph by type
     * (a SavedStateHandle from the creation extras); one without arguments is left to [delegate].
     */
    fun viewModelFactory(delegate: ViewModelProvider.Factory) = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            // With several public constructors, singleOrNull gives null and the delegate builds
            // the model.
            val constructor = modelClass.constructors.singleOrNull()
            if (constructor == null || constructor.parameterCount == 0) return delegate.create(modelClass, extras)
            val args = constructor.parameterTypes.map {
                // Each call creates a new SavedStateHandle from these extras. Every other argument
                // comes from the app-wide graph, never from an activity.
                if (it == SavedStateHandle::class.java) extras.createSavedStateHandle() else provide(it, null)
            }
            return modelClass.cast(constructor.newInstance(*args.toTypedArray()))!!
        }
    }

    override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()

    /**
     * The holder is ignored. Each build makes a new RetainedComponent with its own lifecycle.
     */
    override fun retainedComponentBuilder(): ActivityRetainedComponentBuilder = object : ActivityRetainedComponentBuilder {
        override fun savedStateHandleHolder(holder: SavedStateHandleHolder) = this
        override fun build(): ActivityRetainedComponent = RetainedComponent()
    }

    /**
     * The Service passed in is ignored, so ServiceComponents sees only this graph.
     */
    override fun serviceComponentBuilder(): ServiceComponentBuilder = object : ServiceComponentBuilder {
        override fun service(service: Service) = this
        override fun build(): ServiceComponent = ServiceComponents(this@ApplicationComponents)
    }

    /** Lives as long as an activity across configuration changes. */
    inner class RetainedComponent : FragmentComponentBase() {
        /**
         * One per retained component, and returned to Hilt from each call of
         * getActivityRetainedLifecycle.
         */
        private val lifecycle = RetainedLifecycleImpl()

        override fun getActivityRetainedLifecycle(): ActivityRetainedLifecycle = lifecycle

        override fun activityComponentBuilder(): ActivityComponentBuilder = object : ActivityComponentBuilder {
            // Calling build() before activity() throws UninitializedPropertyAccessException.
            private lateinit var activity: Activity
            override fun activity(activity: Activity) = apply { this.activity = activity }
            override fun build(): ActivityComponent = ActivityComponents(this@ApplicationComponents, activity)
        }
    }

    /** Builds a view-model component: the map of the view models that take constructor arguments. */
    internal fun viewModelComponentBuilder(): ViewModelComponentBuilder = object : ViewModelComponentBuilder {
        // Stays null if savedStateHandle is never called, and is passed to ViewModelComponents as
        // null.
        private var handle: SavedStateHandle? = null
        override fun savedStateHandle(handle: SavedStateHandle) = apply { this.handle = handle }
        override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
        override fun build(): ViewModelComponent = ViewModelComponents(this@ApplicationComponents, handle)
    }

    /**
     * Marks each key of ViewModelComponents.keys as true and pairs the map with a new view-model
     * component builder.
     */
    internal fun internalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
        DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
            ViewModelComponents.keys.associateWith { true }, viewModelComponentBuilder()
        )
}
