/*
 * Tests UnleashedManager's list of units made by TestUnits. It covers adding, removing by address,
 * and which unit selectEnabledUnleashed returns as the active one goes. The manager is given a
 * virtual unit, which it falls back to once no real unit is left.
 */
package app.devices

import app.unleashed.TestUnits
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UnleashedManagerTest {

    private val units = TestUnits(RuntimeEnvironment.getApplication())
    private val virtual = units.virtualUnit()
    private val manager = UnleashedManager(units.crashlytics, virtual)

    @Test
    fun aDisconnectedUnitIsRegisteredOnceByAddressAndCanBeRemoved() {
        // Not live, so this unit counts as disconnected.
        val unit = units.unit("AA:BB:CC:DD:EE:01")
        manager.addUnleashed(unit)
        // The same address in lower case counts as a duplicate, so only the first unit stays in
        // the list.
        manager.addUnleashed(units.unit("aa:bb:cc:dd:ee:01"))
        assertEquals(listOf(unit), manager.getUnleasheds())

        manager.removeUnleashed(unit)
        assertEquals(emptyList<Any>(), manager.getUnleasheds())
    }

    @Test
    fun removingAnotherUnitKeepsTheActiveOne() {
        val first = units.unit("AA:BB:CC:DD:EE:01", live = true)
        val second = units.unit("AA:BB:CC:DD:EE:02", live = true)
        val third = units.unit("AA:BB:CC:DD:EE:03", live = true)
        listOf(first, second, third).forEach(manager::addUnleashed)
        manager.setActiveUnleashed(third)

        // All three share one name; only the unit with the address goes.
        manager.removeUnleashed(first)
        assertEquals(listOf(second, third), manager.getUnleasheds())
        // A connected, enabled active unit is kept by the selection.
        assertSame(third, manager.selectEnabledUnleashed())
    }

    @Test
    fun removingTheActiveUnitSelectsTheFirstLeftThenTheVirtualOne() {
        val first = units.unit("AA:BB:CC:DD:EE:01", live = true)
        val second = units.unit("AA:BB:CC:DD:EE:02", live = true)
        manager.addUnleashed(first)
        manager.addUnleashed(second)
        manager.setActiveUnleashed(second)

        // Removing the active unit makes the selection fall to the first unit still listed.
        manager.removeUnleashed(second)
        assertSame(first, manager.selectEnabledUnleashed())
        manager.removeUnleashed(first)
        // With no unit left, the selection returns the virtual unit passed to the constructor.
        assertSame(virtual, manager.selectEnabledUnleashed())
    }
}
