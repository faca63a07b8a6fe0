/*
 * Converts between dates and day counts measured from a fixed base date, and measures elapsed
 * seconds up to the current UTC time.
 */
package app.layout

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit

object DateTimeUtils {

    private val baseDate = /* 2000-01-01T00:00:00*/ LocalDateTime.of(2000, 1, 1, 0, 0)

    fun createDate(year: Int, month: Int, day: Int): LocalDate {
        return LocalDate.of(year, month, day);
    }

    fun daysSinceBase(date: LocalDate): Long {
        // Negative for dates before the base date.
        return ChronoUnit.DAYS.between(baseDate.toLocalDate(), date)
    }

    fun dateFromDays(days: Long) : LocalDate {
        return baseDate.plusDays(days).toLocalDate()
    }

    fun secondsSinceNow(time: OffsetDateTime) : Long {
        return ChronoUnit.SECONDS.between(time, nowUtc())
    }

    fun secondsSinceBase(days: Long, seconds: Long): Long {
        val time = baseDate.plusDays(days).plusSeconds(seconds)
        // The result is positive when the moment is in the past. The base-relative moment has no
        // offset, so it is compared against the UTC wall-clock time.
        return ChronoUnit.SECONDS.between(time, nowUtc())
    }

    fun nowUtc(): OffsetDateTime {
        return OffsetDateTime.now(ZoneOffset.UTC)
    }
}
