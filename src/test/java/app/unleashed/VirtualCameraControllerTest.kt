/*
 * Drives the virtual controller from TestUnits. It connects the controller, feeds in an encoded
 * aperture value the way a device command would arrive, and checks the stored value, the callback
 * report and the two aperture limits derived from it. Reports reach callbacks only once the
 * Robolectric main looper is idled, so the test idles it before waiting on the latch. A second
 * test checks the controller's fixed address and that it reports CONNECTED.
 */
package app.unleashed

import app.camera3.CameraSettingContainer
import app.camera3.ProtocolContainer
import app.settings2.ResourceKey.CameraSettingKey
import bluetooth.ConnectionState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VirtualCameraControllerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets fresh units and mappers.
     */
    private val units = TestUnits(RuntimeEnvironment.getApplication())

    /**
     * Returns the allowed value codes in list order, for comparing the limit ranges.
     */
    private fun CameraSettingContainer.codes() = allowedValues.map { it.valueCode }

    @Test
    fun aWrittenSettingIsStoredReportedAndMovesItsLimits() {
        val virtual = units.virtualUnit()
        virtual.connect3()
        // Count 1: the first matching report releases it.
        val reported = CountDownLatch(1)
        virtual.addCallback(object : UnleashedCallback {
            override fun onStateChanged(unleashed: Unleashed, connectionState: ConnectionState) {}
            override fun onContainerAdded(unleashed: Unleashed, container: ProtocolContainer) {
                // Only an aperture container now at code 13 counts, and any other container
                // reported during the write is ignored.
                if (container is CameraSettingContainer && container.type == CameraSettingKey.Aperture &&
                    container.currentValue.valueCode == 13
                ) reported.countDown()
            }
        })

        // The catalog's aperture runs 10, 13, ... 52 and starts at 10.
        virtual.sendCommand(units.settingMapper.readCodedValue(CameraSettingKey.Aperture, 13))

        val aperture = virtual.getContainer(CameraSettingKey.Aperture) as CameraSettingContainer
        // This is checked before the looper is idled, so the value must be stored within
        // sendCommand itself.
        assertEquals(13, aperture.currentValue.valueCode)
        // Running the queued main-looper tasks delivers the report, and await then waits at most 5
        // s.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle()
        assertTrue("the write is reported to callbacks", reported.await(5, TimeUnit.SECONDS))
        // The day limit keeps the apertures up to the new value, the night limit those from it.
        val day = virtual.getContainer(CameraSettingKey.DayApertureLimit) as CameraSettingContainer
        val night = virtual.getContainer(CameraSettingKey.NightApertureLimit) as CameraSettingContainer
        // The day limit keeps 10 and 13, and its current value stays at the lowest, 10.
        assertEquals(listOf(10, 13), day.codes())
        assertEquals(10, day.currentValue.valueCode)
        // 13..52 step 3 gives 13, 16, … 52, which is 14 codes ending exactly at 52, and the night
        // limit's current value moves up to 13.
        assertEquals((13..52 step 3).toList(), night.codes())
        assertEquals(13, night.currentValue.valueCode)
    }

    @Test
    fun theVirtualUnitIsFoundUnderItsAddress() {
        val virtual = units.virtualUnit()
        // The address is a fixed string, and the state is CONNECTED even though connect3 was never
        // called here.
        assertEquals("VirtualDeviceAddress", virtual.getAddress())
        assertEquals(ConnectionState.CONNECTED, virtual.getState())
    }
}
