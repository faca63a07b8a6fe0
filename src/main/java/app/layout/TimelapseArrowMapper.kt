/*
 * Holds a fixed table of six timelapse arrow rows, built lazily on first lookup. Each row links an
 * arrow side, a pair of setting types, a target setting type and a constant SettingValue made by
 * settingValueMapper. Every public method is a lookup over that table, by value, by target or by
 * side, so the rows decide every result. Upper rows cover INTERVAL, SHOTS and TIME, and bottom
 * rows cover SHOTS, FRAMERATE and PLAYBACK. SHOTS is a target on both sides.
 */
package app.layout

import app.camera.model.TimelapseArrowSpec
import app.camera.model.TimelapseArrowSpec.ArrowSide
import app.camera.model.TimelapseSetting.SettingType
import app.camera.model.TimelapseSetting.SettingType.BOTTOM_ARROW
import app.camera.model.TimelapseSetting.SettingType.FRAMERATE
import app.camera.model.TimelapseSetting.SettingType.INTERVAL
import app.camera.model.TimelapseSetting.SettingType.PLAYBACK
import app.camera.model.TimelapseSetting.SettingType.SHOTS
import app.camera.model.TimelapseSetting.SettingType.TIME
import app.camera.model.TimelapseSetting.SettingType.UPPER_ARROW
import app.device.decode.ValueFactory
import app.settings2.ErrorCodeKey
import app.settings2.SettingValue

class TimelapseArrowMapper(private val settingValueMapper: ValueFactory) {

    /**
     * The six createConstantValue calls happen on the first use of any lookup method, and only
     * then.
     */
    private val timelapseItems:  List<TimelapseArrowSpec> by lazy { buildTimelapseItems() }

    private fun createArrowValue(key: ErrorCodeKey): SettingValue {
        // All arrow values share the same first argument and differ only by key.
        return settingValueMapper.createConstantValue("TimeLapseArrows", key)
    }


    private fun buildTimelapseItems(): List<TimelapseArrowSpec> {
        // The rows are listed in a fixed order, and that order decides which row first() and
        // find() return when several rows match.
        return listOf(
            TimelapseArrowSpec(ArrowSide.UPPER,  listOf(INTERVAL, SHOTS), TIME, createArrowValue(ErrorCodeKey.CalculationType.IntervalAndShotsCalculateTime)),
            TimelapseArrowSpec(ArrowSide.UPPER,  listOf(INTERVAL, TIME), SHOTS, createArrowValue(ErrorCodeKey.CalculationType.TimeAndIntervalCalculateShots)),
            TimelapseArrowSpec(ArrowSide.UPPER,  listOf(TIME, SHOTS), INTERVAL, createArrowValue(ErrorCodeKey.CalculationType.TimeAndShotsCalculateInterval)),
            TimelapseArrowSpec(ArrowSide.BOTTOM,  listOf(SHOTS, FRAMERATE), PLAYBACK, createArrowValue(ErrorCodeKey.CalculationType.ShotsAndFramerateCalculatePlaytime)),
            TimelapseArrowSpec(ArrowSide.BOTTOM,  listOf(PLAYBACK, FRAMERATE), SHOTS, createArrowValue(ErrorCodeKey.CalculationType.PlaytimeAndFramerateCalculateShots)),
            TimelapseArrowSpec(ArrowSide.BOTTOM,  listOf(SHOTS, PLAYBACK), FRAMERATE, createArrowValue(ErrorCodeKey.CalculationType.ShotsAndPlaytimeCalculateFramerate))
        )
    }

    /**
     * Drops the picker values whose target equals the target of the value chosen on the other
     * arrow. Example: if the opposite value targets SHOTS, the upper TimeAndIntervalCalculateShots
     * value is removed and the other two upper values remain. Values missing from the table have a
     * null type, so when the opposite value is unknown, unknown picker values are dropped too.
     */
    fun filterOppositeValues(
        pickerValues: List<SettingValue>,
        oppositeArrowSelectedSettingValue: SettingValue
    ): List<SettingValue> = pickerValues.filter {
        getSettingTypeForValue(oppositeArrowSelectedSettingValue) != getSettingTypeForValue(it)
    }

    fun filterItemsByType(
        timelapseSettingType: SettingType,
        arrowType: ArrowSide?
    ): List<TimelapseArrowSpec> {
        // A null side keeps both sides. For example, SHOTS with null returns two rows, and SHOTS
        // with UPPER returns one.
        return timelapseItems
            .filter { it.target == timelapseSettingType }
            .filter{  arrowType == null || it.responsibleTimelapseArrow == arrowType }
    }


    fun resolveArrowSettingType(
        upperArrowValue: SettingValue,
        bottomArrowValue: SettingValue
    ): SettingType {
        // Values missing from the table give null types and inputs, which match neither check
        // below and fall through to the default.
        val upperItem = findItemByValue(upperArrowValue)
        val upperSettingType = upperItem?.target
        val upperCalculateFrom = upperItem?.calculateFrom

        val bottomItem = findItemByValue(bottomArrowValue)
        val bottomSettingType = bottomItem?.target
        val bottomCalculateFrom = bottomItem?.calculateFrom

        // determine if BOTTOM_ARROW is active
        if (upperCalculateFrom?.contains(bottomSettingType) == true) {
            return BOTTOM_ARROW
        }
        // determine if UPPER_ARROW is active
        if (bottomCalculateFrom?.contains(upperSettingType) == true) {
            return UPPER_ARROW
        }

        // fallback default value
        return UPPER_ARROW
    }

    fun findArrowTypeForSetting(
        upperArrowSettingValue: SettingValue,
        bottomArrowSettingValue: SettingValue,
        timelapseSettingType: SettingType
    ): ArrowSide {

        // first() throws NoSuchElementException when neither value has the requested target. If
        // both values target it, as the two SHOTS rows do, the earlier row in the table wins,
        // which gives UPPER.
        return timelapseItems
            .filter {
                it.settingValue == upperArrowSettingValue ||
                        it.settingValue == bottomArrowSettingValue
            }
            .first {  it.target == timelapseSettingType }
            .responsibleTimelapseArrow
    }


    fun filterItemsByArrowType(
        arrowType: ArrowSide?
    ): List<TimelapseArrowSpec> {
        return timelapseItems
            .filter {
                // A null side returns all six rows.
                arrowType == null || it.responsibleTimelapseArrow == arrowType
            }
    }

  fun findItemByValue(
        currentUserValue: SettingValue
    ): TimelapseArrowSpec? {
        // Compares with SettingValue equality and returns the first matching row, or null.
        return timelapseItems.find { it.settingValue == currentUserValue }
    }

    fun getArrowSettingTypes(
        upperArrowSettingValue: SettingValue,
        bottomArrowSettingValue: SettingValue
    ): List<SettingType> {
        // Targets come back in table order, not argument order. Passing the same value twice
        // yields one target, and unknown values add nothing.
        return timelapseItems
            .filter { it.settingValue == upperArrowSettingValue
                    || it.settingValue == bottomArrowSettingValue }
            .map { it.target }
    }

    fun getSettingTypeForValue(currentUserValue: SettingValue): SettingType? {
       // Returns null for any value not in the table.
       return findItemByValue(currentUserValue)?.target
    }

    fun toArrowSettingType(arrowType: ArrowSide) =
        when (arrowType) {
            ArrowSide.UPPER -> SettingType.UPPER_ARROW
            ArrowSide.BOTTOM -> SettingType.BOTTOM_ARROW
        }
}
