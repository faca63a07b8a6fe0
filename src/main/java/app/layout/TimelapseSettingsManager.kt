/*
 * Builds picker columns for timelapse settings, saves their selections in shared preferences, and
 * derives one setting from others (total time, shot count, interval, frame rate, clip length),
 * along with short display labels. Numeric picker entries come from createOption or
 * buildNumberOptions, whose value code is the number plus 10, while the infinity entry has text
 * "∞" and code -1. The arithmetic helpers read each column's currentUserValue text back as a
 * number. persistSetting writes one integer per SettingType name (seconds, shot count, frame rate
 * or arrow code, with -1 for infinity), and withOptions reads it back through loadSelectedOptions,
 * so the two encodings must stay in step. toDurationSeconds and toShotCount are the shared
 * converters that the other derivations build on.
 */
package app.layout

import app.camera.model.TimelapseArrowSpec.ArrowSide
import app.camera.model.TimelapseSetting
import app.camera.model.TimelapseSetting.SettingStatus
import app.camera.model.TimelapseSetting.SettingType
import app.camera.settings.FrameRateChoices
import app.camera.settings.returnIf
import app.camera3.CameraSettingContainer
import app.device.decode.ValueFactory
import app.devices.ResourceProvider
import app.gallery.SharedPreferencesManager
import app.settings2.MessageSeverity
import app.settings2.SettingValue

class TimelapseSettingsManager(
    private val resourcesManager: ResourceProvider,
    private val settingValueMapper: ValueFactory,
    private val sharedPreferencesManager: SharedPreferencesManager,
    private val timelapseArrowHelper: TimelapseArrowMapper,
) {
    /**
     * Stores the duration in seconds under the type's name, or -1 when toDurationSeconds gives
     * null (the ∞ entry); any other type fails the require with IllegalArgumentException.
     */
    private fun saveTimeSetting(timelapseSetting: TimelapseSetting) {
        require(timelapseSetting.type in listOf(SettingType.INTERVAL, SettingType.TIME, SettingType.PLAYBACK))
        sharedPreferencesManager.putInt(timelapseSetting.type.name, toDurationSeconds(timelapseSetting)?.toInt() ?: -1)
    }

    /**
     * Writes a fixed code for the two arrow types (4 for the bottom arrow, 1 for the upper) and
     * does nothing for other types; loadSelectedOptions later matches that code against the arrow
     * items' value codes.
     */
    private fun saveArrowValue(type: SettingType) {
        when (type) {
            SettingType.BOTTOM_ARROW -> 4
            SettingType.UPPER_ARROW -> 1
            else -> null
        }?.let {
            sharedPreferencesManager.putInt(type.name, it)
        }
    }

    // Compact label for a number of seconds; "+" marks an approximate value.
    private fun formatDuration(seconds: Int, isApproximate: Boolean): String {
        val suffix = if (isApproximate) "+" else ""
        // Examples: 90 → "1:30m", 900 → "15m", 5415 → 5445 after rounding → "1:30h", 100000 →
        // 101800 → "1d 04h".
        return when (seconds) {
            in 0 until 60 -> "$seconds${suffix}s"
            in 60 until 600 -> "${seconds / 60}:${"%02d".format(seconds % 60)}${suffix}m"
            in 600 until 3600 -> "${seconds / 60}${suffix}m"
            in 3600 until 36000 -> {
                // rounded to the nearest minute
                val rounded = seconds + 30
                "${rounded / 3600}:${"%02d".format(rounded % 3600 / 60)}${suffix}h"
            }
            in 36000 until 86400 -> "${seconds / 3600}${suffix}h"
            in 86400 until 864000 -> {
                // rounded to the nearest hour
                val rounded = seconds + 1800
                "${rounded / 86400}d ${"%02d".format(rounded % 86400 / 3600)}${suffix}h"
            }
            in 864000 until 31536000 -> "${seconds / 86400}${suffix}d"
            in 31536000 until 315360000 -> "${"%02d".format(seconds / 31536000)}${suffix}y"
            else -> "${seconds / 31536000}${suffix}y"
        }
    }

    /**
     * The flag is set after the first run, so the arrow values are rewritten only once per
     * preferences store and later calls do nothing.
     */
    fun clearArrowCache() {
        if (!sharedPreferencesManager.getBoolean("IS_ARROW_CACHE_CLEARED", false)){
            val listSettings = listOf(SettingType.UPPER_ARROW, SettingType.BOTTOM_ARROW)
            listSettings.forEach { it -> saveArrowValue(it) }
            sharedPreferencesManager.putBoolean("IS_ARROW_CACHE_CLEARED", true)
        }
    }

    /**
     * Returns a copy in which each picker column takes the option list with the same index from
     * buildOptionLists and the stored selection with that index. A column with no list gets an
     * empty one, and a column with no stored selection keeps its current value.
     */
    fun withOptions(
        timelapseSetting: TimelapseSetting,
        container: CameraSettingContainer?
    ): TimelapseSetting {
        val options = buildOptionLists(timelapseSetting, container)
        val selected = if (timelapseSetting.type == SettingType.INTERVAL) {
            val currentUser = container?.currentValue
            // A camera value with a nonzero code replaces the first stored column, but only when a
            // stored selection exists; otherwise the stored list is used unchanged.
            if (currentUser != null && currentUser.valueCode != 0)
                loadSelectedOptions(timelapseSetting.type)?.toMutableList()?.also {
                    it[0] = currentUser
                }
            else {
                loadSelectedOptions(timelapseSetting.type)
            }
        } else {
            loadSelectedOptions(timelapseSetting.type)
        }
        val newValues =
            timelapseSetting.pickerValues.mapIndexed { i, e ->
                e.copy(
                    values = options?.getOrNull(i) ?: emptyList(),
                    currentUserValue = selected?.getOrNull(i) ?: e.currentUserValue
                )
            }
        return timelapseSetting.copy(pickerValues = newValues)
    }

    /**
     * Gives one option list per picker column, or null for types that have no pickers here.
     */
    private fun buildOptionLists(
        timelapseSetting: TimelapseSetting,
        container: CameraSettingContainer?
    ): List<List<SettingValue>>? =
        when (timelapseSetting.type) {
            SettingType.INTERVAL -> {
                // Camera-supplied values, minus codes 0 and 255, come before the numeric hours
                // 00..24; with no container the column holds hours only.
                val count = container?.allowedValues?.filter {
                    it.valueCode != 0 && it.valueCode != 255
                } ?: emptyList()
                listOf(count + buildNumberOptions(24, 2), buildNumberOptions(59, 2), buildNumberOptions(59, 2))
            }

            // After ∞ come days 0..365 (two-digit padding, so 365 shows as "365"), then hours
            // 00..23 and minutes 00..59.
            SettingType.TIME ->
                listOf(listOf(createInfinityOption()) + buildNumberOptions(365, 2), buildNumberOptions(23, 2), buildNumberOptions(59, 2))

            SettingType.PLAYBACK ->
                listOf(listOf(createInfinityOption()) + buildNumberOptions(59, 2), buildNumberOptions(59, 2))

            SettingType.FRAMERATE ->
                listOf(FrameRateChoices.choices.map { createOption(it, 2) })

            // The shot count is split into a hundreds column 0..999, preceded by ∞, and a
            // remainder column 00..99, so the largest finite count is 99999; toShotCount
            // recombines them.
            SettingType.SHOTS ->
                listOf(
                    listOf(createInfinityOption()) + buildNumberOptions(999, 1),
                    buildNumberOptions(99, 2)
                )

            // Arrow columns list the settingValue of each item the helper returns for that side.
            SettingType.BOTTOM_ARROW ->
                listOf(timelapseArrowHelper.filterItemsByArrowType(ArrowSide.BOTTOM)
                    .map { it.settingValue })

            SettingType.UPPER_ARROW ->
                listOf(timelapseArrowHelper.filterItemsByArrowType(ArrowSide.UPPER)
                    .map { it.settingValue })

            else -> null
        }

    /**
     * Returns the stored selection per column, or null when nothing was stored, which the -5
     * default reveals; -1 marks a stored ∞ for the types that can hold one.
     */
    private fun loadSelectedOptions(type: SettingType): List<SettingValue>? {
        val stored = sharedPreferencesManager.getInt(type.name, -5)
        return if (stored == -5) null else when (type) {
            // Seconds are split back into hours, minutes and seconds: 5415 → 1, 30, 15.
            SettingType.INTERVAL ->
                listOf(
                    stored / 3600,
                    (stored % 3600) / 60,
                    stored % 60
                ).map { createOption(it, 2) }

            SettingType.TIME ->
                when {
                    stored == -1 -> listOf(createInfinityOption(), createOption(0, 2), createOption(0, 2))
                    else -> {
                        // Whole days, hours and minutes: 93780 → 1, 2, 3; leftover seconds are
                        // dropped.
                        val d = stored / 86400
                        val h = (stored % 86400) / 3600
                        val m = (stored % 3600) / 60
                        listOf(d, h, m).map { createOption(it, 2) }
                    }
                }

            SettingType.PLAYBACK ->
                when {
                    stored == -1 -> listOf(createInfinityOption(), createOption(0, 2))
                    else -> {
                        // For example, 125 → 2 minutes, 5 seconds.
                        val m = stored / 60
                        val s = stored % 60
                        listOf(m, s).map { createOption(it, 2) }
                    }
                }

            // The frame rate is stored as its numeric text, so it is rebuilt as a two-digit
            // option.
            SettingType.FRAMERATE -> listOf(createOption(stored, 2))
            SettingType.SHOTS -> when {
                stored == -1 -> listOf(createInfinityOption(), createOption(0, 2))
                else -> buildShotOptions(stored.toLong())
            }

            // Searches items of every side (null) for the one whose value code equals the stored
            // code; with no match the list is empty, and withOptions keeps the column's current
            // value.
            SettingType.BOTTOM_ARROW, SettingType.UPPER_ARROW ->
                timelapseArrowHelper.filterItemsByArrowType(null)
                    .filter { it.settingValue.valueCode == stored }
                    .map { it.settingValue }

            else -> null
        }
    }

    /**
     * Options 0..maxValue, zero-padded to digits, each with code value + 10, the same encoding
     * createOption uses.
     */
    private fun buildNumberOptions(maxValue: Int, digits: Int): List<SettingValue> =
        (0..maxValue).map { settingValueMapper.createValue("%0${digits}d".format(it), 10 + it) }

    /**
     * Splits a count into hundreds and remainder columns: 1234 → "12", "34"; counts above
     * 251658240 become ∞ with 00.
     */
    fun buildShotOptions(totalShots: Long): List<SettingValue> {
        return when {
            totalShots <= 251658240L -> {
                val hundreds = totalShots / 100
                val remainder = totalShots % 100
                listOf(
                    createOption(hundreds.toInt(), 1),
                    createOption(remainder.toInt(), 2)
                )
            }
            else -> listOf(createInfinityOption(), createOption(0, 2))
        }
    }

    /**
     * Writes the selection under the type's name in the encoding loadSelectedOptions expects;
     * types not listed are not saved.
     */
    fun persistSetting(timelapseSetting: TimelapseSetting) {
        when (timelapseSetting.type) {
            SettingType.INTERVAL -> saveTimeSetting(timelapseSetting)
            SettingType.TIME, SettingType.PLAYBACK -> saveTimeSetting(timelapseSetting)
            SettingType.FRAMERATE -> {
                // An ∞ frame rate is not saved, because its text "∞" is not a number and toInt
                // would throw.
                if (timelapseSetting.pickerValues[0].currentUserValue == createInfinityOption())
                    return
                sharedPreferencesManager.putInt(
                    timelapseSetting.type.name,
                    timelapseSetting.pickerValues[0].currentUserValue.valueText.toInt()
                )
            }

            // -1 stands for ∞, and loadSelectedOptions reads it back as ∞.
            SettingType.SHOTS -> {
                sharedPreferencesManager.putInt(
                    timelapseSetting.type.name,
                    toShotCount(timelapseSetting)?.toInt() ?: -1
                )
            }
            SettingType.BOTTOM_ARROW, SettingType.UPPER_ARROW ->
                sharedPreferencesManager.putInt(
                    timelapseSetting.type.name,
                    timelapseSetting.pickerValues[0].currentUserValue.valueCode
                )

            else -> {}
        }
    }

    /**
     * Clip length in whole seconds is shots divided by fps using integer division, split into
     * minutes and seconds: 300 shots at 25 fps → 12 s → 00, 12. An infinite shot count or a
     * non-numeric frame-rate text gives ∞ with 00.
     */
    fun buildClipDurationOptions(
        photoSetting: TimelapseSetting,
        frameRateSetting: TimelapseSetting
    ): List<SettingValue> =
        toShotCount(photoSetting)?.takeIf {
            frameRateSetting.pickerValues[0].currentUserValue.valueText.toIntOrNull() != null
        }?.let { shots ->
            val totalSeconds =
                shots.toInt() / frameRateSetting.pickerValues[0].currentUserValue.valueText.toInt()
            val m = totalSeconds / 60
            val s = totalSeconds % 60
            listOf(m, s).map { createOption(it, 2) }
        } ?: listOf(createInfinityOption(), createOption(0, 2))

    /**
     * Total time covers shots - 1 intervals, rounded up to the next whole minute and split into
     * days, hours and minutes; a missing or too-large shot count gives ∞, 00, 00.
     */
    fun buildTimeOptions(intervalMs: Long, shots: Long?): List<SettingValue> =
        shots?.takeIf { it <= 251658240L }
            ?.let { shotCount ->
                val totalMs = intervalMs / 1000 * (shotCount - 1)
                // Rounds up to whole minutes: 990 → 1049 / 60 = 17 → 1020, shown as 00, 00, 17.
                val totalSec = (totalMs + 59) / 60 * 60
                val days = totalSec / 86400
                val rem = totalSec % 86400
                val hours = rem / 3600
                val minutes = (rem % 3600) / 60
                listOf(days, hours, minutes).map { createOption(it.toInt(), 2) }
            } ?: listOf(createInfinityOption(), createOption(0, 2), createOption(0, 2))

    /**
     * Converts the interval's seconds to milliseconds for buildTimeOptions, which divides them
     * back; the !! throws if toDurationSeconds returns null.
     */
    fun buildTotalTimeOptions(
        intervalSetting: TimelapseSetting,
        photosSetting: TimelapseSetting
    ) = buildTimeOptions(
        toDurationSeconds(intervalSetting)!! * 1000,
        toShotCount(photosSetting)
    )

    /**
     * Frame rate is shots divided by clip seconds using integer division: 250 shots over 10 s →
     * 25. An infinite shot count or clip length gives a single ∞ option.
     */
    fun buildFrameRateOptions(
        photoSetting: TimelapseSetting,
        clipLength: TimelapseSetting
    ): List<SettingValue> =
        toShotCount(photoSetting)?.toInt()?.let { shots ->
            // a clip shorter than one second counts as one second
            toDurationSeconds(clipLength).returnIf({ this != null && this < 1L }, 1L).let { duration ->
                duration
                    ?.let { listOf(shots / it).map { v -> createOption(v.toInt(), 2) } }
                    ?: listOf(createInfinityOption())
            }
        } ?: listOf(createInfinityOption())

    /**
     * The interval is the duration divided by the number of gaps, shots - 1, split into hours,
     * minutes and seconds: 3600 s with 121 shots → 30 → 00, 00, 30. One shot or fewer gives zero,
     * infinite shots give ∞, 00, 00, and an infinite duration gives three zeros.
     */
    fun buildIntervalOptionsFromDuration(
        durationSetting: TimelapseSetting,
        photosSetting: TimelapseSetting
    ): List<SettingValue> {
        val totalSec = toDurationSeconds(durationSetting)
        return totalSec?.let { duration ->
            toShotCount(photosSetting)?.let { shotsLong ->
                val shots = shotsLong.toInt()
                val raw = if (shots <= 1) 0L else duration / (shots - 1)
                val hours = raw / 3600
                val minutes = (raw % 3600) / 60
                val secs = raw % 60
                listOf(hours, minutes, secs).map { createOption(it.toInt(), 2) }
            } ?: listOf(createInfinityOption(), createOption(0, 2), createOption(0, 2))
        } ?: listOf(0, 0, 0).map { createOption(it, 2) }
    }

    /**
     * The shot count is one plus the whole number of intervals in the duration: 3600 s every 10 s
     * → 361 → "3", "61". The division is done in Double, so a zero interval gives positive
     * infinity, which toInt turns into Int.MAX_VALUE and buildShotOptions into ∞; 0/0 gives NaN,
     * which becomes 0 and so one shot.
     */
    fun buildPhotoCountOptions(
        intervalSetting: TimelapseSetting,
        durationSetting: TimelapseSetting
    ): List<SettingValue> {
        val intervalSec = toDurationSeconds(intervalSetting)!!

        return toDurationSeconds(durationSetting)
            ?.let { durationSec ->
                val count = 1L + ((durationSec.toDouble() / intervalSec).toInt())
                buildShotOptions(count.toLong())
            } ?: listOf(createInfinityOption(), createOption(0, 2))
    }

    /**
     * Shots are clip seconds times fps: 10 s at 30 fps → 300 → "3", "00". The result is ∞ when the
     * clip is infinite or the fps text is not a number.
     */
    fun buildPhotoCountOptionsFromClip(
        clipLength: TimelapseSetting,
        frameRateSetting: TimelapseSetting
    ): List<SettingValue> =
        toDurationSeconds(clipLength)?.let { durationSec ->
            frameRateSetting.pickerValues[0].currentUserValue.valueText.toIntOrNull()
                ?.let { fps -> buildShotOptions(durationSec * fps) }
                ?: listOf(createInfinityOption(), createOption(0, 2))
        } ?: listOf(createInfinityOption(), createOption(0, 2))

    /**
     * Works like toDurationSeconds but replaces the 1-based column at step with pick, so a picker
     * move can be previewed. INTERVAL with a first-column code of 1 (single mode) and an ∞ TIME
     * give null; other types give 0.
     */
    fun computeTotalSeconds(settings: TimelapseSetting, step: Int, pick: Int): Int? {
        return when (settings.type) {
            SettingType.INTERVAL -> {
                if (settings.pickerValues[0].currentUserValue.valueCode == 1) return null
                val h =
                    if (step == 1) pick else settings.pickerValues[0].currentUserValue.valueText.toIntOrNull()
                        ?: 0
                val m =
                    if (step == 2) pick else settings.pickerValues[1].currentUserValue.valueText.toInt()
                val s =
                    if (step == 3) pick else settings.pickerValues[2].currentUserValue.valueText.toInt()
                h * 3600 + m * 60 + s
            }

            SettingType.TIME -> {
                if (settings.pickerValues[0].currentUserValue == createInfinityOption()) return null
                val d =
                    if (step == 1) pick else settings.pickerValues[0].currentUserValue.valueText.toInt()
                val h =
                    if (step == 2) pick else settings.pickerValues[1].currentUserValue.valueText.toInt()
                val mm =
                    if (step == 3) pick else settings.pickerValues[2].currentUserValue.valueText.toInt()
                // Converts to seconds from whole minutes: 1 day, 2 h, 3 min → 86400 + 7200 + 180 =
                // 93780.
                d * 24 * 60 * 60 + h * 60 * 60 + mm * 60
            }

            else -> 0
        }
    }

    /**
     * Builds one short label per setting. Each label starts as ∞ and is replaced only when its
     * branch finds a finite value. The interval's first-column code decides single mode (a fixed
     * string resource for INTERVAL, and no TIME or SHOTS value) and multi mode (a "+" on
     * durations).
     */
    fun formatSettingValues(timelapseSettingsMap: Map<SettingType, TimelapseSetting>):
            Map<SettingType, String> {
        val intervalValue = getShortIntervalValue(timelapseSettingsMap[SettingType.INTERVAL])
        return timelapseSettingsMap.mapValues { (settingType, currentValue) ->
            val isSingleMode = isSingleMode(intervalValue)
            val isMultiMode = isMultiMode(intervalValue)
            val dashSymbol = "\u221e"
            var valueToSet = dashSymbol
            when (settingType) {
                SettingType.INTERVAL -> {
                    val h =
                        currentValue.pickerValues[0].currentUserValue.valueText.toIntOrNull() ?: 0
                    val m = currentValue.pickerValues[1].currentUserValue.valueText.toInt()
                    val s = currentValue.pickerValues[2].currentUserValue.valueText.toInt()
                    val totalSeconds = h * 3600 + m * 60 + s
                    valueToSet = if (isSingleMode) {
                        resourcesManager.getString(2131887071)
                    } else {
                        formatDuration(totalSeconds, isMultiMode)
                    }
                }
                SettingType.TIME -> {
                    if (currentValue.pickerValues[0].currentUserValue != createInfinityOption()) {
                        if (!isSingleMode) {
                            // TIME is derived from the interval and the shot count, not from its
                            // own columns, so the map must contain INTERVAL and SHOTS entries here
                            // or !! throws.
                            val intervalState = timelapseSettingsMap[SettingType.INTERVAL]!!
                            val h =
                                intervalState.pickerValues[0].currentUserValue.valueText.toIntOrNull()
                                    ?: 0
                            val m = intervalState.pickerValues[1].currentUserValue.valueText.toInt()
                            val s = intervalState.pickerValues[2].currentUserValue.valueText.toInt()
                            val totalSeconds = h * 3600 + m * 60 + s
                            val totalShots =
                                toShotCount(timelapseSettingsMap[SettingType.SHOTS]!!)
                            totalShots?.let {
                                // Interval × (shots - 1): 10 s with 100 shots → 990 → "16m".
                                valueToSet = formatDuration(
                                    (totalSeconds * (totalShots - 1)).toInt(),
                                    isMultiMode
                                )
                            }
                        }
                    }
                }
                SettingType.PLAYBACK -> {
                    if (currentValue.pickerValues[0].currentUserValue != createInfinityOption()) {
                        val m = currentValue.pickerValues[0].currentUserValue.valueText.toInt()
                        val s = currentValue.pickerValues[1].currentUserValue.valueText.toInt()
                        // Examples: 12 min → "12m", 1 min 5 s → "1:05s", 45 s → "45s".
                        valueToSet = when {
                            m > 9 -> "${m}m"
                            m > 0 ->
                                "$m:${if (s < 10) "0$s" else s}s"
                            else -> "${s}s"
                        }
                    }
                }
                SettingType.FRAMERATE -> {
                    valueToSet = currentValue.pickerValues[0].currentUserValue.valueText
                }
                SettingType.UPPER_ARROW, SettingType.BOTTOM_ARROW -> {
                    valueToSet = currentValue.pickerValues[0].currentUserValue.valueText
                }
                SettingType.SHOTS -> {
                    // Single mode shows ∞; otherwise the label is the total shot count, which
                    // stays ∞ when infinite.
                    val totalShotsSeconds = if (isSingleMode) null
                    else toShotCount(currentValue)
                    totalShotsSeconds?.let { valueToSet = "$totalShotsSeconds" }
                }
                SettingType.ADJUST, SettingType.ALGORITHM, SettingType.RAMPING_ORDER, SettingType.DIRECTION,
                SettingType.STEP_SIZE, SettingType.FOCUS_STEP_SIZE, SettingType.BRACKETING_SHOTS, SettingType.BRACKETING_TYPE,
                SettingType.ADJUSTMENT_ORDER -> {
                    valueToSet = currentValue.pickerValues[0].currentUserValue.valueText
                }
            }
            valueToSet
        }
    }

    /**
     * && binds tighter than ||. An error is an Error-severity characteristic error with a nonzero
     * code, or any in-app error.
     */
    fun updateStatus(status: SettingStatus, container: CameraSettingContainer): SettingStatus =
        status.copy(
            isAvailable = container.permissions.available,
            isReadOnly = !container.permissions.writeable,
            isError =
                container.permissions.characteristicError.errorType == MessageSeverity.Error &&
                        container.permissions.characteristicError.errorCode != 0 ||
                        container.permissions.inAppError != null
        )

    /**
     * Counts above 251658240 shots show ∞; otherwise the seconds are formatted, with "+" in multi
     * mode.
     */
    fun formatDisplayDuration(totalSeconds: Int, shots: Long, shortInterval: Int): String {
        val isMultiMode = isMultiMode(shortInterval)
        return if (shots > 251658240L) {
            "\u221e"
        } else {
            formatDuration(totalSeconds, isMultiMode)
        }
    }

    /**
     * Returns the first interval column's code when it is below 10, else 0; numeric hour options
     * have codes of 10 and up, so they give 0, as does a missing or non-INTERVAL setting.
     * isSingleMode and isMultiMode interpret the result.
     */
    fun getShortIntervalValue(timelapseSetting: TimelapseSetting?) =
        if (timelapseSetting == null || timelapseSetting.type != SettingType.INTERVAL)
            0 else {
                timelapseSetting.pickerValues[0].currentUserValue.valueCode.let {
                    if (it < 10)
                        it
                    else
                        0
                }
            }

    /**
     * Divides by shortInterval, with -1 treated as zero; results above 60 show minutes and
     * seconds: 750 / 5 = 150 → "2m 30s", while exactly 60 stays "60s".
     */
    fun formatEstimatedDuration(estimatedTime: Int, shortInterval: Int): String {
        val time = if (shortInterval == -1) {
            0
        } else estimatedTime / shortInterval

        return if (time > 60) "${time / 60}m ${time % 60}s"
        else "${time}s"
    }

    /**
     * Sums the picker columns into seconds; the result is null only for an ∞ TIME or PLAYBACK, and
     * 0 for types without a duration.
     */
    fun toDurationSeconds(settings: TimelapseSetting): Long? =
        when (settings.type) {
            SettingType.INTERVAL -> {
                // Only hour options with a code above 10, meaning hours 1 and up, count; a
                // camera-supplied first column or hour 00 adds zero. For example, 01:30:15 → 3600
                // + 1800 + 15 = 5415.
                val hours = settings.pickerValues[0].currentUserValue
                    .takeIf { it.valueCode > 10 }
                    ?.valueText?.toLongOrNull() ?: 0L
                val minutes = settings.pickerValues[1].currentUserValue.valueText.toInt()
                val seconds = settings.pickerValues[2].currentUserValue.valueText.toInt()
                hours * 3600L + minutes * 60 + seconds
            }
            SettingType.TIME -> {
                if (settings.pickerValues[0].currentUserValue == createInfinityOption())
                    null
                else {
                    val days = settings.pickerValues[0].currentUserValue.valueText.toLong()
                    val hours = settings.pickerValues[1].currentUserValue.valueText.toInt()
                    val minutes = settings.pickerValues[2].currentUserValue.valueText.toInt()
                    days * 24L * 60L * 60L + hours * 60 * 60 + minutes * 60
                }
            }
            SettingType.PLAYBACK -> {
                if (settings.pickerValues[0].currentUserValue == createInfinityOption())
                    null
                else {
                    val minutes = settings.pickerValues[0].currentUserValue.valueText.toLong()
                    val seconds = settings.pickerValues[1].currentUserValue.valueText.toInt()
                    minutes * 60L + seconds.toLong()
                }
            }
            else -> 0L
        }

    /**
     * Recombines the hundreds and remainder columns: "12", "34" → 1234, while ∞ in the first
     * column gives null. The sum is computed in Int before it is widened to Long.
     */
    fun toShotCount(timelapseSetting: TimelapseSetting): Long? =
        if (timelapseSetting.pickerValues[0].currentUserValue == createInfinityOption())
            null
        else {
            val hundreds = timelapseSetting.pickerValues[0].currentUserValue.valueText.toInt()
            val remainder = timelapseSetting.pickerValues[1].currentUserValue.valueText.toInt()
            (hundreds * 100 + remainder).toLong()
        }

    /**
     * The text is int zero-padded to extra digits and the code is int + 10, so 5 with 2 gives "05"
     * and code 15. Non-negative numbers therefore get codes of 10 or more, which
     * getShortIntervalValue and toDurationSeconds use to tell them apart from camera values.
     */
    fun createOption(int: Int, extra: Int): SettingValue {
        return settingValueMapper.createValue(("%0" + extra + "d").format(int), int + 10)
    }

    fun isMultiMode(shortInterval: Int) =
        shortInterval == 2 || shortInterval == 3 || shortInterval == 4

    fun isSingleMode(shortInterval: Int) = shortInterval == 1

    /**
     * The ∞ entry has code -1; the ∞ checks elsewhere compare a column's value against a newly
     * built one with ==.
     */
    fun createInfinityOption() =
        settingValueMapper.createValue("\u221e", -1)

    companion object {
        const val LIST_SIZE = 8
    }
}
