/*
 * Builds one shared set of mappers on the test conversion table and hands out two kinds of units
 * from it. One ErrorMapper and one PermissionsMapper feed settingMapper, which the virtual
 * controller, its writer and its catalog all use. virtualUnit returns a full
 * VirtualCameraController, while unit returns an anonymous Unleashed whose device-facing calls do
 * nothing. Every resource text comes through AnyTextContext. settingsProvider is made without
 * running its constructor, and only its context field is then set.
 */
package app.unleashed

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import app.ble.parse.VirtualWriter
import app.camera.settings.CameraSettingsProvider
import app.camera3.BleProtocolVersionContainer
import app.crashlytics.CrashlyticsManager
import app.device.decode.BatteryLevelMapper
import app.device.decode.CameraControlMapper
import app.device.decode.ConfigMapper
import app.device.decode.ConstantTableMapper
import app.device.decode.ControlContainerMapper
import app.device.decode.ErrorMapper
import app.device.decode.FocusControlMapper
import app.device.decode.ParameterMapper
import app.device.decode.PermissionsMapper
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.settings2.ResourceKey
import bluetooth.CharacteristicData
import camera.settings2.CameraSettingsCatalog
import table.EncodingTableManager
import table.TestTable

/**
 * Units for tests, built on the test conversion table. Resource texts the units look up by number
 * come from a context that answers every string id.
 */
class TestUnits(base: Context) {
    /**
     * Every getString(id) through this context returns "Text " plus the id, so id 42 reads "Text
     * 42", whatever the app's strings hold.
     */
    val context: Context = AnyTextContext(base)
    /**
     * The table is loaded once per TestUnits and shared by every mapper and unit built from this
     * instance.
     */
    val table: EncodingTableManager = TestTable.load()
    val crashlytics = CrashlyticsManager()
    val resources = ResourceProvider(context)
    /**
     * This errorMapper is also the one inside permissionsMapper and settingMapper, so all of them
     * report through the same crashlytics.
     */
    private val errorMapper = ErrorMapper(ConstantTableMapper(table, crashlytics), resources, table, crashlytics)
    private val permissionsMapper = PermissionsMapper(errorMapper)
    val settingMapper = ParameterMapper(table, errorMapper, permissionsMapper)

    /**
     * The provider's constructor loads fonts and picker texts the units never use, so it is left
     * out: the instance only gets its context.
     */
    val settingsProvider: CameraSettingsProvider = allocate(CameraSettingsProvider::class.java).also {
        // No constructor or field initializer has run, so every field other than "context" keeps
        // its JVM default of null, 0 or false.
        CameraSettingsProvider::class.java.getDeclaredField("context").apply { isAccessible = true }.set(it, context)
    }

    /**
     * Each call returns a new controller, but the table, resources, settingsProvider and
     * settingMapper are shared with every other unit from this instance.
     */
    fun virtualUnit(): VirtualCameraController {
        // This one controlMapper goes to the writer and is also wrapped by both FocusControlMapper
        // and CameraControlMapper.
        val controlMapper = ControlContainerMapper(permissionsMapper)
        return VirtualCameraController(
            settingsProvider, resources, table, crashlytics,
            VirtualWriter(settingMapper, ConfigMapper(permissionsMapper), controlMapper, FocusControlMapper(controlMapper), CameraControlMapper(controlMapper)),
            settingMapper,
            CameraSettingsCatalog(BatteryLevelMapper(table), settingMapper),
            ValueFactory(resources, table)
        )
    }

    /** A unit with a fixed address that never links; a live one counts as connected and enabled. */
    fun unit(address: String, live: Boolean = false): Unleashed =
        object : Unleashed(settingsProvider, resources, table, crashlytics) {
            // The init block runs after Unleashed's constructor, so name and state are set on a
            // fully built base.
            init {
                name = "Unit"
                // live = true gives CONNECTED and active, and the default false gives DISCONNECTED
                // and inactive.
                setConnectionState(if (live) bluetooth.ConnectionState.CONNECTED else bluetooth.ConnectionState.DISCONNECTED)
                setActive(live)
            }
            // The given address also goes into the model name, so "AA:01" reads "Unit AA:01".
            override fun getAddress() = address
            override fun getModelName() = "Unit $address"
            override fun getFirmwareVersion() = "?"
            // Refresh, reset, sendCommand, connect and disconnect all return without effect, so
            // nothing written to such a unit goes anywhere.
            override fun refreshServices(force: Boolean?) {}
            override fun resetState() {}
            override fun sendCommand(cmd: CharacteristicData) {}
            override fun getStatus() = BleProtocolVersionContainer(1, 0)
            override fun isDemoMode() = false
            override fun connectTo(force: Boolean?) {}
            override fun disconnectFrom(force: Boolean?) {}
            override fun onContainerUpdated(key: ResourceKey) {}
            override fun onExposureChanged(shutterOpenTimestampMs: Int, longExposureDurationMs: Int) {}
            override fun onExposureUpdated() {}
            override fun onModeChanged(mode: Int) {}
            // isInitialized stays false, yet awaitInitialization returns at once, so callers that
            // suspend on it never wait.
            override fun isInitialized() = false
            override suspend fun awaitInitialization() {}
        }

    private class AnyTextContext(base: Context) : ContextWrapper(base) {
        /**
         * The replacement Resources is built from base's assets, metrics and configuration, and
         * only getString(Int) is overridden.
         */
        private val texts = object : Resources(base.assets, base.resources.displayMetrics, base.resources.configuration) {
            override fun getString(id: Int): String = "Text $id"
        }

        /**
         * Code that asks this context for its resources gets the overriding texts above.
         */
        override fun getResources(): Resources = texts
    }

    companion object {
        @Suppress("UNCHECKED_CAST")
        private fun <T> allocate(type: Class<T>): T {
            // The class is found by name at runtime, and its instance is read from the private
            // static field theUnsafe.
            val unsafeClass = Class.forName("sun.misc.Unsafe")
            val unsafe = unsafeClass.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null)
            // allocateInstance returns a new object of the type without running any constructor.
            return unsafeClass.getMethod("allocateInstance", Class::class.java).invoke(unsafe, type) as T
        }
    }
}
