/*
 * Turns a day count into a date-time by adding it to the midnight base below, so 0 gives the base
 * itself.
 */
package app.devices

import java.time.LocalDateTime

object DateHelper {

  private val baseDate = LocalDateTime.of(2000, 1, 1, 0, 0)

  fun fromDaysSince2000(days_since_2000: Long): LocalDateTime {
    return baseDate.plusDays(days_since_2000)
  }

}
