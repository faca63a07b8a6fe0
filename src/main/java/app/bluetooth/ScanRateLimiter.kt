/*
 * Keeps the last five scan start times and allows a new start while fewer than five are recorded
 * or the newest is more than 30 s old.
 */
package app.bluetooth

class ScanRateLimiter {
    private var timestamps: List<Long> = listOf()

    fun canScan(): Boolean {
        return timestamps.size < 5 || System.currentTimeMillis() - timestamps.last() > 30000L
    }

    fun recordScan() {
        timestamps += System.currentTimeMillis()
        setTimestamps(timestamps)
    }

    val waitTime: Long
        get() = if (canScan()) 0L else (200 + (30000L - (System.currentTimeMillis() - timestamps.last())))

    private fun setTimestamps(timestamps: List<Long>) {
        this.timestamps = timestamps.takeLast(5)
    }
}
