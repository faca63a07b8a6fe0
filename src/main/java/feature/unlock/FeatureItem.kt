package feature.unlock

import java.time.LocalDateTime

/** A unlocked feature and optional expiresAt. */
data class FeatureItem(
  val feature: Feature,
  /** `null` means "does not expire". */
  val expiry: LocalDateTime?,
)
