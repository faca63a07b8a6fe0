/*
 * Immutable record of an interval shooting plan: spacing, shot counts and first-shot time.
 */
package entity

data class IntervalEntity(
    val unleashedAddress: String,
    val interval: Long,
    val remainingShot: Int,
    val totalShot: Long,
    val firstShotDay: Int,
    val firstShotTime: Int,
)
