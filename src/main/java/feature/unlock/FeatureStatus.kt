package feature.unlock

/** The status of a feature with respect to its unlock status and expiry date. */
sealed class FeatureStatus private constructor(
  val days: Long?,
) {
  /** The device is not entitled to use this feature. */
  object NotUnlocked : FeatureStatus(null)

  /**
   * The feature's expiration date has passed but it is still within the grace period, which ends
   * in [days] days.
   */
  class Remaining(days: Long) : FeatureStatus(days)

  /**
   * The feature is unlocked and supported. [days] is the number of days until it expires, or -2
   * when it does not expire.
   */
  class Elapsed(days: Long) : FeatureStatus(days)

  /** The feature was once unlocked, but subsequently expired, including an expired grace period. */
  object Expired : FeatureStatus(null)

  /** Used while the feature's trial period is active. */
  object Permanent : FeatureStatus(-2L)

  /**
   * days is null for NotUnlocked and Expired, and -2L marks a feature that does not expire in both
   * Elapsed and Permanent.
   */
  companion object Factory
}
