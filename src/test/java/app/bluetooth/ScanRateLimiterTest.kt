/*
 * Checks that ScanRateLimiter lets five scans start with no wait, then refuses a sixth and reports
 * a wait of about 30 seconds.
 */
package app.bluetooth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ScanRateLimiterTest {

    @Test
    fun fiveScansStartFreelyThenTheSixthWaits() {
        val limiter = ScanRateLimiter()
        repeat(5) {
            assertTrue(limiter.canScan())
            assertEquals(0L, limiter.waitTime)
            limiter.recordScan()
        }
        assertFalse(limiter.canScan())
        // A window rather than an exact value, since the wait is read some time after the fifth
        // scan was recorded.
        assertTrue(limiter.waitTime in 29000L..30200L)
    }
}
