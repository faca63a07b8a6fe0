/*
 * Drives GattOperationQueue on Robolectric's paused main looper. Step records each execution by
 * label, and idle advances the looper clock so that queued posts and timeouts run. The tests
 * enqueue batches, feed results through complete by device address, and read the order back from
 * executed. Together they check that an active operation holds the queue until its own result or
 * timeout, that inactive ones pass straight on, that refusals are retried, and that release drops
 * one unit's work.
 */
package app.ble3

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import app.unleashed.TestUnits
import app.unleashed.Unleashed
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGatt
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GattOperationQueueTest {

    private val app = RuntimeEnvironment.getApplication()
    private val unit = TestUnits(app).unit("AA:BB:CC:DD:EE:01")
    private val device: BluetoothDevice =
        (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter.getRemoteDevice("AA:BB:CC:DD:EE:01")
    private val gatt: BluetoothGatt = ShadowBluetoothGatt.newInstance(device)
    /**
     * The gatt supplier always returns the shadow gatt. The error handler rethrows, so any
     * exception the queue reports fails the test.
     */
    private val queue = GattOperationQueue(Looper.getMainLooper(), { gatt }, { throw it })
    private val executed = mutableListOf<String>()

    /** Records its execution; an active one then waits for its result. */
    private inner class Step(val label: String, active: Boolean, timeout: Long = 15000, private var retries: Int = 0) :
        GattOperation(unit, device, timeout) {
        override val isActive = active
        // retries-- > 0 compares before decrementing, so retries = 2 gives true, true, then false.
        // The retry test shows that true counts as a refusal that is tried again.
        override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
            executed += label
            return retries-- > 0
        }
    }

    /**
     * idleFor advances the looper clock by millis and runs everything that has come due; 0 runs
     * only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun theNextOperationStartsOnlyWhenTheRunningOneHasItsResult() {
        queue.enqueue(listOf(Step("read", active = true), Step("write", active = true)))
        queue.enqueue(listOf(Step("notify", active = false)))
        idle()
        assertEquals(listOf("read"), executed)

        queue.complete("11:22:33:44:55:66")
        idle()
        assertEquals("a result of another device does not end it", listOf("read"), executed)

        queue.complete(device.address)
        idle()
        assertEquals(listOf("read", "write"), executed)

        queue.complete(device.address)
        idle()
        assertEquals(listOf("read", "write", "notify"), executed)
    }

    @Test
    fun anOperationWithoutResultEndsAtItsTimeout() {
        queue.enqueue(listOf(Step("read", active = true, timeout = 1000), Step("write", active = true)))
        // 999 ms falls short of the 1000 ms timeout, so write is still held back; the next 2 ms
        // pass the timeout.
        idle(999)
        assertEquals(listOf("read"), executed)
        idle(2)
        assertEquals(listOf("read", "write"), executed)
    }

    @Test
    fun aResultThatComesAfterItsTimeoutDoesNotEndTheNextOperation() {
        queue.enqueue(listOf(Step("read", active = true, timeout = 1000), Step("write", active = true),
            Step("notify", active = false)))
        idle(1001)
        // This result counts as the timed-out read's late one and is swallowed, so the write keeps
        // waiting; only the second complete ends it.
        queue.complete(device.address)
        idle()
        assertEquals("the read's late result is not the write's", listOf("read", "write"), executed)
        queue.complete(device.address)
        idle()
        assertEquals(listOf("read", "write", "notify"), executed)
    }

    @Test
    fun anOperationThatTimedOutUnsentLeavesNoResultToWaitFor() {
        // retries = 1000 keeps the read refused and retried until its timeout, so it never waits
        // for a result. distinct().drop(1) strips its repeated entries.
        queue.enqueue(listOf(Step("read", active = true, timeout = 1000, retries = 1000), Step("write", active = true),
            Step("notify", active = false)))
        idle(1001)
        // The read owes no result, so this complete ends the write, which lets the inactive notify
        // run.
        queue.complete(device.address)
        idle()
        assertEquals(listOf("write", "notify"), executed.distinct().drop(1))
    }

    @Test
    fun aRefusedOperationIsRetriedBeforeTheNextOne() {
        queue.enqueue(listOf(Step("write", active = false, retries = 2), Step("read", active = false)))
        idle()
        assertEquals(listOf("write"), executed)
        // Two retry delays cover both retries. The third call returns false, and the inactive read
        // follows without waiting.
        idle(GattOperationQueue.RETRY_DELAY_MS * 2)
        assertEquals(listOf("write", "write", "write", "read"), executed)
    }

    @Test
    fun releasingAUnitDropsItsQueuedOperations() {
        // other uses its own unit but the same device, so only the owning unit sets its operation
        // apart from the others.
        val other: Unleashed = TestUnits(app).unit("AA:BB:CC:DD:EE:02")
        queue.enqueue(listOf(Step("read", active = true), Step("write", active = true)))
        queue.enqueue(listOf(object : GattOperation(other, device) {
            override val isActive = false
            override fun execute(gatt: BluetoothGatt, logExceptionToCrashlytics: (Exception) -> Unit): Boolean {
                executed += "other"
                return false
            }
        }))
        idle()
        // Released while read is active: the unit's queued write is dropped, but other's operation
        // still runs.
        queue.release(unit)
        idle()
        assertEquals(listOf("read", "other"), executed)
    }
}
