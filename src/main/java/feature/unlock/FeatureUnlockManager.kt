/*
 * Works out a FeatureStatus for one feature under a numeric unlock code. loadFeatureItems reads
 * the realtime database's unlocked-features flow on the IO dispatcher and turns matching entries
 * into FeatureItems. getFeatureStatus then sorts the item by its expiry and grace period. When the
 * result is not Elapsed, an active trial or trial grace window replaces it. isFeatureSupported
 * reduces the status to a Boolean.
 */
package feature.unlock

import app.layout.DateTimeUtils
import app.logging.Logger
import app.realtimedb.FirebaseRealtimeDbManager
import app.devices.DateHelper
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import unlock.UnlockedFeatureItem

/** Deals with [UnlockedFeatureItem]s from Firebase, and from permanent and trial features. */
class FeatureUnlockManager(
  private val realtimeDb: FirebaseRealtimeDbManager,
) {
  private suspend fun loadFeatureItems(featureCode: String): List<FeatureItem> =
    withContext(Dispatchers.IO) {
      Logger.debug("getUnlockedFeaturesFor $featureCode")

      // A code that is not an integer yields an empty list, so the status becomes NotUnlocked
      // unless a trial applies.
      val serialNumber = featureCode.toIntOrNull()

      if (serialNumber == null) {
        Logger.warn("Having trouble with entagged serial number conversion $featureCode")
        emptyList()
      } else {
        val unlockedFeaturesFlow = realtimeDb.unlockedFeaturesFlow

        // first() suspends until the flow emits; the only bound on that wait is the 5-second
        // timeout in getFeatureStatus.
        val all = unlockedFeaturesFlow.first()
        all[serialNumber]
          ?.filter {
            hasEntitlement(it)
          }
          ?.mapNotNull {
            // Entries whose code has no Feature are dropped by mapNotNull.
            val feature = Feature.forId(it.featureCode)
            if (feature == null) {
              null
            } else {
              FeatureItem(
                feature = feature,
                // An expiry of 0 means the feature does not expire.
                expiry =
                  if (it.expiry == 0L) {
                    null
                  } else {
                    DateHelper.fromDaysSince2000(it.expiry)
                  },
              )
            }
          }
          .also {
            Logger.debug("getUnlockedFeaturesFor $featureCode -> $it")
          }
          .orEmpty()
      }
    }

  /**
   * ChronoUnit.DAYS truncates toward zero, so an expiry 30 hours ahead gives 1 and one 10 hours
   * past gives 0, not -1.
   */
  private fun daysUntil(it: LocalDateTime): Long {
    val now = DateTimeUtils.nowUtc().toLocalDateTime()
    return ChronoUnit.DAYS.between(now, it)
  }

  private fun daysUntilGraceEnd(
    it: LocalDateTime,
    gracePeriodDays: Long,
  ): Long {
    val gracePeriodEnd = it.plusDays(gracePeriodDays)
    // Only the dates count here: an expiry on day 10 with 5 grace days ends on day 15, so on day
    // 13 the result is 2.
    val now = DateTimeUtils.nowUtc().toLocalDate()
    return ChronoUnit.DAYS.between(now, gracePeriodEnd)
  }

  private fun isPast(it: LocalDateTime): Boolean {
    return daysUntil(it) < 0
  }

  /**
   * True only when the expiry is non-null, at least one full day past, and the grace end date
   * still lies after today.
   */
  private fun isInGracePeriod(
    it: LocalDateTime?,
    gracePeriodDays: Long,
  ): Boolean = it?.takeIf { isPast(it) }?.let { daysUntilGraceEnd(it, gracePeriodDays) > 0L } == true

  suspend fun getFeatureStatus(
    featureCode: String,
    feature: Feature,
  ): FeatureStatus {
    // If loading takes too long, the result is null and is treated like a missing item, giving
    // NotUnlocked.
    val featureItem = withTimeoutOrNull(5_000L) {
      loadFeatureItems(featureCode = featureCode)
        .firstOrNull { it.feature == feature }
    }
    // The grace check must come before isPast, or a past expiry still inside its grace would be
    // classed as Expired.
    val featureItemStatus = if (featureItem == null) {
      FeatureStatus.NotUnlocked
    } else if (featureItem.expiry == null) {
      FeatureStatus.Elapsed(-2L)
    } else if (isInGracePeriod(featureItem.expiry, getGracePeriodDays(feature))) {
      FeatureStatus.Remaining(
        daysUntilGraceEnd(featureItem.expiry, getGracePeriodDays(feature)),
      )
    } else if (isPast(featureItem.expiry)) {
      FeatureStatus.Expired
    } else {
      FeatureStatus.Elapsed(
        daysUntil(featureItem.expiry),
      )
    }
    // Only Elapsed is returned unchanged; the trial checks can override NotUnlocked, Remaining and
    // Expired.
    return if (featureItemStatus is FeatureStatus.Elapsed) {
      featureItemStatus
    } else if (isTrialActive(feature)) {
      FeatureStatus.Permanent
    } else if (isWithinTrialGrace(feature)) {
      // The !! holds because isWithinTrialGrace is true only when getTrialEndDate is non-null.
      val trialGraceEnd = getTrialEndDate(feature)!!.atStartOfDay()
      FeatureStatus.Remaining(daysUntilGraceEnd(trialGraceEnd, getGracePeriodDays(feature)))
    } else {
      featureItemStatus
    }
  }

  private fun getGracePeriodDays(feature: Feature): Long =
    when (feature) {
      Feature.Beta -> 5L
      Feature.Basic -> 5L
      Feature.Promo -> 5L
    }

  /**
   * Features that map to null here get no trial, so both trial checks return false for them.
   */
  private fun getTrialEndDate(feature: Feature): LocalDate? =
    when (feature) {
      Feature.Beta -> trialStartDate
      Feature.Promo -> trialEndDate
      else -> null
    }

  /**
   * True up to and including the trial end date plus the grace days.
   */
  private fun isWithinTrialGrace(feature: Feature): Boolean {
    val trialEndDate = getTrialEndDate(feature)
    return trialEndDate != null &&
      DateTimeUtils.nowUtc()
        .toLocalDate()
        .isAfter(trialEndDate.plusDays(getGracePeriodDays(feature))) == false
  }

  /** Checks whether the entitlement is current. This currently always returns true. */
  private fun hasEntitlement(_ignore: UnlockedFeatureItem): Boolean {
    return true
  }

  /** Whether the feature is unlocked and not expired for the given unlock code. */
  suspend fun isFeatureSupported(
    featureCode: String,
    feature: Feature,
  ): Boolean {
    // Remaining and Permanent both return false here; only Elapsed counts as supported.
    return getFeatureStatus(
      featureCode = featureCode,
      feature = feature,
    ) is FeatureStatus.Elapsed
  }

  fun isTrialActive(feature: Feature): Boolean {
    val trialEndDate = getTrialEndDate(feature)
    return trialEndDate != null &&
      DateTimeUtils.nowUtc().toLocalDate().isAfter(trialEndDate) == false
  }

  companion object {
    private val trialStartDate =
      DateTimeUtils.createDate(year = 2022, month = 7, day = 31)

    private val trialEndDate = DateTimeUtils.createDate(year = 2024, month = 5, day = 31)
  }

}
