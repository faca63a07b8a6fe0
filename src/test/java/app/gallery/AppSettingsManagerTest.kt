/*
 * Builds AppSettingsManager on a real SharedPreferencesManager and ValueFactory under Robolectric.
 * One test follows a choice from selectOption to the listener, the typed getter, the identifier
 * lookup and a second manager reading the same preferences. The others check the fallbacks when a
 * stored value can't be parsed or has another type.
 */
package app.gallery

import app.camera.settings.NfcTypeChoices
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.settings2.AppSetting
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import table.TestTable

/**
 * App settings live in the default SharedPreferences: a saved choice reaches the listeners, the
 * typed getters and a manager built later; values that can't be read give the defaults.
 */
@RunWith(RobolectricTestRunner::class)
class AppSettingsManagerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val resources = ResourceProvider(context)

    /**
     * Each call makes a new manager that shares only what is stored in preferences.
     */
    private fun newManager() =
        AppSettingsManager(resources, SharedPreferencesManager(context), ValueFactory(resources, TestTable.load()))

    @Test
    fun aChosenOptionIsStoredAnnouncedAndReadBackByTheNextManager() {
        val manager = newManager()
        val announced = mutableListOf<AppSetting>()
        manager.addListener(object : AppSettingsManager.SettingsListener {
            override fun onSettingChanged(setting: AppSetting) {
                announced += setting
            }
        })
        // Index 2 of NfcTypeChoices is the text the setting should hold once option 2 is chosen.
        val choice = NfcTypeChoices.choices[2]

        manager.selectOption("RFIDTagFilter", 2)

        assertEquals(choice, manager.getRfidTagFilter())
        // The listener fires once, with the new value already set on the setting it receives.
        assertEquals(listOf(choice), announced.map { it.currentValue?.valueText })
        assertEquals(choice, manager.getSettingByIdentifier("RFIDTagFilter")?.currentValue?.valueText)
        // A manager built afterwards sees the choice, so it was written to preferences and not
        // only held in memory.
        assertEquals(choice, newManager().getSettingByIdentifier("RFIDTagFilter")?.currentValue?.valueText)
    }

    @Test
    fun aThresholdThatIsNoWholeNumberReadsAsTheDefault() {
        val manager = newManager()

        manager.setSettingValue("GpsAccuracyThreshold", "25")
        assertEquals(25, manager.getGpsAccuracyThreshold())

        // "25 m" is no whole number, so the getter falls back to its default of 1000 instead of
        // failing.
        manager.setSettingValue("GpsAccuracyThreshold", "25 m")
        assertEquals(1000, manager.getGpsAccuracyThreshold())
    }

    @Test
    fun aValueStoredAsAnotherTypeReadsAsTheDefault() {
        val preferences = SharedPreferencesManager(context)
        preferences.putString("count", "seven")

        // getInt on a stored string gives the passed default 3, while getString still returns
        // "seven".
        assertEquals(3, preferences.getInt("count", 3))
        assertEquals("seven", preferences.getString("count", ""))
    }
}
