/*
 * Supplies ready-made display data for a camera settings screen: typefaces loaded from app assets,
 * three timelapse picker configurations, styled text spans, and several lists of grid items that
 * pair a glyph and localized strings with the CameraSettingKey values each cell represents.
 * Strings come from resourcesManager by numeric resource id. Fonts and pickers are built once,
 * when the instance is constructed, so resourcesManager and timelapseSettingsHelper must already
 * be usable at that point. The build methods create new item lists on every call. Their gridIndex
 * values, key lists and entry order are what set one list layout apart from another.
 */
package app.camera.settings

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import app.camera.model.CameraIconGlyphs
import app.camera.model.PickerValues
import app.camera.model.SelectableGridItem
import app.camera.model.SingleLineGridItem
import app.camera.model.TimelapseSetting
import app.device.decode.BatteryLevelMapper
import app.devices.ResourceProvider
import app.layout.TimelapseSettingsManager
import text.styles.TypefaceSpan2
import app.settings2.ResourceKey
import app.settings2.ResourceKey.CameraSettingKey
import com.jallalio.unleashed.presentation.ui.customViews.PickerView.PickerType

/**
 * Properties below run in declaration order during construction, so each font asset is read once
 * per instance; only the two string getters at the end read resources again on every access.
 */
class CameraSettingsProvider(
    private val context: Context,
    private val resourcesManager: ResourceProvider,
    private val cameraBatteryMapper: BatteryLevelMapper,
    private val timelapseSettingsHelper: TimelapseSettingsManager
) {

    companion object {
        /**
         * Each call decodes the font asset anew through Typeface.createFromAsset, which throws
         * when the path is not present in assets. The public helpers therefore suit callers
         * without an instance, but they do not share the faces an instance has already loaded.
         */
        private fun createFont(context: Context, path: String): Typeface = Typeface.createFromAsset(context.assets, path)
        fun getUnleashedFont(context: Context): Typeface = createFont(context, "fonts/V2_0_UnleashedFont.ttf")
        fun getTstarMediumFont(context: Context): Typeface = createFont(context, "fonts/TSTARPRO-Medium.ttf")
    }

    /**
     * defaultTypeface, mediumTypeface and titleTypeface are aliases of faces loaded here, not
     * extra loads; four assets are read per instance in all.
     */
    private val unleashedTypeface = createFont(context, "fonts/V2_0_UnleashedFont.ttf")
    val defaultTypeface: Typeface = unleashedTypeface
    val bookTypeface: Typeface = createFont(context, "fonts/Geomanist-Book.otf")
    val regularTypeface: Typeface = createFont(context, "fonts/Geomanist-Regular.otf")
    private val tstarMediumTypeface: Typeface = createFont(context, "fonts/TSTARPRO-Medium.ttf")
    private val mediumTypeface: Typeface = tstarMediumTypeface
    val titleTypeface: Typeface = mediumTypeface
    /**
     * Three-column interval picker whose columns start at createOption(0, 2), createOption(0, 2)
     * and createOption(30, 2), because the when maps column numbers 1 and 2 to 0 and anything else
     * to 30. Every column shares the same key type, empty values list and flags. Unlike timePicker
     * and shotsPicker, the result is stored directly without passing through withOptions.
     */
    val intervalPicker: TimelapseSetting = TimelapseSetting(
        resourcesManager.getString(2131887030),
        listOf(1, 2, 3).map { value ->
            PickerValues(
                pickerNumber = value,
                type = ResourceKey.RampStatusKey.Settings,
                values = emptyList(),
                currentUserValue = timelapseSettingsHelper.createOption(when (value) { 1, 2 -> 0; else -> 30 }, 2),
                isEnabled = true,
                wrap = false,
                force = true
            )
        },
        PickerType.triple,
        TimelapseSetting.SettingType.INTERVAL,
        TimelapseSetting.SettingStatus(true, false, false, false),
        false,
        null
    )
    /**
     * Same shape as intervalPicker, but the columns start at 30, 1 and 0 for columns 1, 2 and 3.
     * The finished setting is passed through withOptions with a null second argument, so the
     * stored value is whatever that helper returns.
     */
    val timePicker: TimelapseSetting = timelapseSettingsHelper.withOptions(
        TimelapseSetting(
            resourcesManager.getString(2131887052),
            listOf(1, 2, 3).map { value ->
                PickerValues(
                    pickerNumber = value,
                    type = ResourceKey.RampStatusKey.Settings,
                    values = emptyList(),
                    currentUserValue = timelapseSettingsHelper.createOption(when (value) { 1 -> 30; 2 -> 1; else -> 0 }, 2),
                    isEnabled = true,
                    wrap = false,
                    force = true
                )
            },
            PickerType.triple,
            TimelapseSetting.SettingType.TIME,
            TimelapseSetting.SettingStatus(true, false, false, false),
            false,
            null
        ),
        null
    )
    /**
     * Two-column picker (PickerType.dual) where both columns start at createOption(10, 2); like
     * timePicker, it is passed through withOptions with null.
     */
    val shotsPicker: TimelapseSetting = timelapseSettingsHelper.withOptions(
        TimelapseSetting(
            resourcesManager.getString(2131887053),
            listOf(1, 2).map { value ->
                PickerValues(
                    pickerNumber = value,
                    type = ResourceKey.RampStatusKey.Settings,
                    values = emptyList(),
                    currentUserValue = timelapseSettingsHelper.createOption(10, 2),
                    isEnabled = true,
                    wrap = false,
                    force = true
                )
            },
            PickerType.dual,
            TimelapseSetting.SettingType.SHOTS,
            TimelapseSetting.SettingStatus(true, false, false, false),
            false,
            null
        ),
        null
    )
    /**
     * Appends text to builder, or to a new empty builder when builder is null, then styles only
     * the appended range with the given typeface and an AbsoluteSizeSpan whose true flag makes
     * size a dp value. For example, a builder holding "ab" plus text "cde" gives start 2 and spans
     * over 2..5, leaving "ab" unstyled. The exclusive-exclusive flag keeps text inserted later at
     * either edge unstyled. Text must be non-empty, because Android rejects a zero-length span
     * with that flag. The same builder is returned, so calls can be chained.
     */
    fun appendStyledText(builder: SpannableStringBuilder?, text: String, typeface: Typeface, size: Int): SpannableStringBuilder {
        val result = builder ?: SpannableStringBuilder("")
        val start = result.length
        result.append(text)
        result.setSpan(TypefaceSpan2(typeface), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        result.setSpan(AbsoluteSizeSpan(size, true), start, start + text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return result
    }
    /**
     * Builds the full settings grid as three sections, each a read-only header row followed by
     * editable rows. Header 0 comes with night limits 1 to 3 and ProgramMode at 4, header 5 with
     * exposure rows 6 to 9, and header 10 with day limits 11 to 13. Four index-99 rows follow, for
     * 18 items in all. gridIndex values are hard-coded, so inserting a row means renumbering the
     * rows after it.
     */
    fun buildSettingItems(): ArrayList<SelectableGridItem> = ArrayList<SelectableGridItem>().apply {
        val nightModeText = resourcesManager.getString(2131887066)
        val nightModeIcon = CameraIconGlyphs.ModeNotAvailable.glyph
        val nightConfig = resourcesManager.getString(2131887005)
        // Header rows are read-only, with valueKind "text", a null key list and the section label
        // as infoMessage.
        add(SelectableGridItem(0, nightModeText, "", "", null, isReadOnly = true, valueKind = "text", infoMessage = nightConfig))
        // Each Triple carries gridIndex, glyph and a title-to-key pair that the loop below
        // destructures; all three rows reuse the ModeNotAvailable glyph.
        val items = listOf(
            Triple(1, nightModeIcon, resourcesManager.getString(2131887039) to CameraSettingKey.NightShutterSpeedLimit),
            Triple(2, nightModeIcon, resourcesManager.getString(2131887037) to CameraSettingKey.NightApertureLimit),
            Triple(3, nightModeIcon, resourcesManager.getString(2131887038) to CameraSettingKey.NightISOLimit)
        )
        // Every limit row gets an empty label, a single-key types list and the shared info message
        // id that the other editable rows also use.
        items.forEach { (id, icon, data) ->
            add(SelectableGridItem(
                gridIndex = id,
                value = icon,
                label = "",
                title = data.first,
                types = listOf(data.second),
                infoMessage = resourcesManager.getString(2131886113)
            ))
        }
        // Row 4 uses the same glyph, strings and key as index 0 of buildNotAvailableItems and
        // buildRestrictedItems.
        add(SelectableGridItem(4, nightModeIcon, resourcesManager.getString(2131886930), resourcesManager.getString(2131887046), listOf(CameraSettingKey.ProgramMode), infoMessage = resourcesManager.getString(2131886113)))
        val exposureText = resourcesManager.getString(2131887067)
        val exposureTitle = resourcesManager.getString(2131886920)
        val daylightConfig = resourcesManager.getString(2131887006)
        // Unlike headers 0 and 10, this header passes exposureTitle as its label argument instead
        // of an empty string.
        add(SelectableGridItem(5, exposureText, exposureTitle, "", null, isReadOnly = true, valueKind = "text", infoMessage = daylightConfig))
        // Rows 6 and 9 bind two keys each, ShutterSpeed with NDFilter and ExposureCompensation
        // with Flash, so each of these cells covers both settings.
        add(SelectableGridItem(6, CameraIconGlyphs.ShutterSpeedNotAvailable.glyph, resourcesManager.getString(2131886939), resourcesManager.getString(2131887055), listOf(CameraSettingKey.ShutterSpeed, CameraSettingKey.NDFilter), infoMessage = resourcesManager.getString(2131886113)))
        add(SelectableGridItem(7, CameraIconGlyphs.ApertureNotAvailable.glyph, resourcesManager.getString(2131886908), resourcesManager.getString(2131887011), listOf(CameraSettingKey.Aperture), infoMessage = resourcesManager.getString(2131886113)))
        add(SelectableGridItem(8, CameraIconGlyphs.IsoNotAvailable.glyph, resourcesManager.getString(2131886923), resourcesManager.getString(2131887032), listOf(CameraSettingKey.Iso), infoMessage = resourcesManager.getString(2131886113)))
        add(SelectableGridItem(9, CameraIconGlyphs.ExposureCompensationNotAvailable.glyph, resourcesManager.getString(2131886916), resourcesManager.getString(2131887022), listOf(CameraSettingKey.ExposureCompensation, CameraSettingKey.Flash), infoMessage = resourcesManager.getString(2131886113)))
        val autoRampText = resourcesManager.getString(2131887065)
        val sunsetConfig = resourcesManager.getString(2131887004)
        add(SelectableGridItem(10, autoRampText, "", "", null, isReadOnly = true, valueKind = "text", infoMessage = sunsetConfig))
        // Day limits mirror the night block, with gridIndex 11 to 13 and again the
        // ModeNotAvailable glyph.
        val rampItems = listOf(
            Triple(11, nightModeIcon, resourcesManager.getString(2131887019) to CameraSettingKey.DayShutterSpeedLimit),
            Triple(12, nightModeIcon, resourcesManager.getString(2131887017) to CameraSettingKey.DayApertureLimit),
            Triple(13, nightModeIcon, resourcesManager.getString(2131887018) to CameraSettingKey.DayISOLimit)
        )
        rampItems.forEach { (id, icon, data) ->
            add(SelectableGridItem(
                gridIndex = id,
                value = icon,
                label = "",
                title = data.first,
                types = listOf(data.second),
                infoMessage = resourcesManager.getString(2131886113)
            ))
        }
        // These trailing entries all share id 99 and have no text, so id cannot tell them apart.
        // Only types distinguishes them.
        add(SelectableGridItem(99, types = listOf(CameraSettingKey.FocusMode), infoMessage = ""))
        add(SelectableGridItem(99, types = listOf(CameraSettingKey.WhiteBalance), infoMessage = ""))
        add(SelectableGridItem(99, types = listOf(CameraSettingKey.ImageQuality), infoMessage = ""))
        // AutoRampMode is the one row only this list has; buildCompactSettingItems and
        // buildRestrictedItems stop at ImageQuality.
        add(SelectableGridItem(99, types = listOf(CameraSettingKey.AutoRampMode), infoMessage = ""))
    }
    /**
     * Same layout, gridIndex numbering and keys as buildSettingItems, but with different string
     * ids for headers 0 and 10, the night and daylight config messages and the six limit titles.
     * Header 5 text, its label and the sunset config message are shared. It ends with three
     * index-99 rows, so it returns 17 items.
     */
    fun buildCompactSettingItems(): ArrayList<SelectableGridItem> = ArrayList<SelectableGridItem>().apply {
        val nightModeText = resourcesManager.getString(2131887063)
        val nightModeIcon = CameraIconGlyphs.ModeNotAvailable.glyph
        val nightConfig = resourcesManager.getString(2131886999)
        add(SelectableGridItem(0, nightModeText, "", "", null, isReadOnly = true, valueKind = "text", infoMessage = nightConfig))
        val items = listOf(
            Triple(1, nightModeIcon, resourcesManager.getString(2131887043) to CameraSettingKey.NightShutterSpeedLimit),
            Triple(2, nightModeIcon, resourcesManager.getString(2131887041) to CameraSettingKey.NightApertureLimit),
            Triple(3, nightModeIcon, resourcesManager.getString(2131887042) to CameraSettingKey.NightISOLimit)
        )
        items.forEach { (id, icon, data) ->
            add(SelectableGridItem(
                gridIndex = id,
                value = icon,
                label = "",
                title = data.first,
                types = listOf(data.second),
                infoMessage = resourcesManager.getString(2131886113)
            ))
        }
        add(SelectableGridItem(4, nightModeIcon, resourcesManager.getString(2131886930), resourcesManager.getString(2131887046), listOf(CameraSettingKey.ProgramMode), infoMessage = resourcesManager.getString(2131886113)))
        val exposureText = resourcesManager.getString(2131887067)
        val exposureTitle = resourcesManager.getString(2131886920)
        val daylightConfig = resourcesManager.getString(2131887000)
        add(SelectableGridItem(5, exposureText, exposureTitle, "", null, isReadOnly = true, valueKind = "text", infoMessage = daylightConfig))
        add(SelectableGridItem(6, CameraIconGlyphs.ShutterSpeedNotAvailable.glyph, resourcesManager.getString(2131886939), resourcesManager.getString(2131887055), listOf(CameraSettingKey.ShutterSpeed, CameraSettingKey.NDFilter), infoMessage = resourcesManager.getString(2131886113)))
        add(SelectableGridItem(7, CameraIconGlyphs.ApertureNotAvailable.glyph, resourcesManager.getString(2131886908), resourcesManager.getString(2131887011), listOf(CameraSettingKey.Aperture), infoMessage = resourcesManager.getString(2131886113)))
        add(SelectableGridItem(8, CameraIconGlyphs.IsoNotAvailable.glyph, resourcesManager.getString(2131886923), resourcesManager.getString(2131887032), listOf(CameraSettingKey.Iso), infoMessage = resourcesManager.getString(2131886113)))
        add(SelectableGridItem(9, CameraIconGlyphs.ExposureCompensationNotAvailable.glyph, resourcesManager.getString(2131886916), resourcesManager.getString(2131887022), listOf(CameraSettingKey.ExposureCompensation, CameraSettingKey.Flash), infoMessage = resourcesManager.getString(2131886113)))
        val autoRampText = resourcesManager.getString(2131887064)
        val sunsetConfig = resourcesManager.getString(2131887004)
        add(SelectableGridItem(10, autoRampText, "", "", null, isReadOnly = true, valueKind = "text", infoMessage = sunsetConfig))
        val rampItems = listOf(
            Triple(11, nightModeIcon, resourcesManager.getString(2131887061) to CameraSettingKey.DayShutterSpeedLimit),
            Triple(12, nightModeIcon, resourcesManager.getString(2131887059) to CameraSettingKey.DayApertureLimit),
            Triple(13, nightModeIcon, resourcesManager.getString(2131887060) to CameraSettingKey.DayISOLimit)
        )
        rampItems.forEach { (id, icon, data) ->
            add(SelectableGridItem(
                gridIndex = id,
                value = icon,
                label = "",
                title = data.first,
                types = listOf(data.second),
                infoMessage = resourcesManager.getString(2131886113)
            ))
        }
        // These trailing index-99 rows are the same three that close buildRestrictedItems.
        add(SelectableGridItem(99, types = listOf(CameraSettingKey.FocusMode), infoMessage = ""))
        add(SelectableGridItem(99, types = listOf(CameraSettingKey.WhiteBalance), infoMessage = ""))
        add(SelectableGridItem(99, types = listOf(CameraSettingKey.ImageQuality), infoMessage = ""))
    }
    /**
     * Icon-only row of five cells, indexes 0 to 4, with no strings, so it makes no resource
     * lookups. ShutterSpeed and NDFilter share cell 1, and WhiteBalance takes cell 4, where the
     * grid lists put ExposureCompensation. It returns a read-only List, unlike the ArrayList
     * builders.
     */
    fun buildNotAvailableIcons(): List<SingleLineGridItem> = listOf(
        SingleLineGridItem(0, CameraIconGlyphs.ModeNotAvailable.glyph, listOf(CameraSettingKey.ProgramMode), valueKind = "icon"),
        SingleLineGridItem(1, CameraIconGlyphs.ShutterSpeedNotAvailable.glyph,
            listOf(CameraSettingKey.ShutterSpeed, CameraSettingKey.NDFilter),
            valueKind = "icon"
        ),
        SingleLineGridItem(2, CameraIconGlyphs.ApertureNotAvailable.glyph, listOf(CameraSettingKey.Aperture), valueKind = "icon"),
        SingleLineGridItem(3, CameraIconGlyphs.IsoNotAvailable.glyph, listOf(CameraSettingKey.Iso), valueKind = "icon"),
        SingleLineGridItem(4, CameraIconGlyphs.WhiteBalanceNotAvailable.glyph, listOf(CameraSettingKey.WhiteBalance), valueKind = "icon")
    )
    /**
     * Flat list of twelve editable rows with contiguous gridIndex 0 to 11 and no headers or
     * index-99 rows. Indexes 0 to 4 repeat rows 4 and 6 to 9 of buildSettingItems exactly, and
     * every row uses the same info message id.
     */
    fun buildNotAvailableItems(): ArrayList<SelectableGridItem> {
        return ArrayList<SelectableGridItem>().apply {
            add(SelectableGridItem(0, CameraIconGlyphs.ModeNotAvailable.glyph, resourcesManager.getString(2131886930), resourcesManager.getString(2131887046), listOf(CameraSettingKey.ProgramMode), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(1, CameraIconGlyphs.ShutterSpeedNotAvailable.glyph, resourcesManager.getString(2131886939), resourcesManager.getString(2131887055), listOf(CameraSettingKey.ShutterSpeed, CameraSettingKey.NDFilter), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(2, CameraIconGlyphs.ApertureNotAvailable.glyph, resourcesManager.getString(2131886908), resourcesManager.getString(2131887011), listOf(CameraSettingKey.Aperture), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(3, CameraIconGlyphs.IsoNotAvailable.glyph, resourcesManager.getString(2131886923), resourcesManager.getString(2131887032), listOf(CameraSettingKey.Iso), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(4, CameraIconGlyphs.ExposureCompensationNotAvailable.glyph, resourcesManager.getString(2131886916), resourcesManager.getString(2131887022), listOf(CameraSettingKey.ExposureCompensation, CameraSettingKey.Flash), infoMessage = resourcesManager.getString(2131886113)))
            // NDFilter appears here and at index 1, so two cells list it among their keys.
            add(SelectableGridItem(5, CameraIconGlyphs.LongExposureNotAvailable.glyph, resourcesManager.getString(2131886924), resourcesManager.getString(2131887034), listOf(CameraSettingKey.LongExposureTime, CameraSettingKey.NDFilter), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(6, CameraIconGlyphs.WhiteBalanceNotAvailable.glyph, resourcesManager.getString(2131886942), resourcesManager.getString(2131887062), listOf(CameraSettingKey.WhiteBalance), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(7, CameraIconGlyphs.QualityNotAvailable.glyph, resourcesManager.getString(2131886931), resourcesManager.getString(2131887047), listOf(CameraSettingKey.ImageQuality, CameraSettingKey.ImageSize), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(8, CameraIconGlyphs.DriveNotAvailable.glyph, resourcesManager.getString(2131886915), resourcesManager.getString(2131887021), listOf(CameraSettingKey.DriveMode), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(9, CameraIconGlyphs.MeteringNotAvailable.glyph, resourcesManager.getString(2131886926), resourcesManager.getString(2131887036), listOf(CameraSettingKey.Metering), infoMessage = resourcesManager.getString(2131886113)))
            add(SelectableGridItem(10, CameraIconGlyphs.FocusNotAvailable.glyph, resourcesManager.getString(2131886918), resourcesManager.getString(2131887025), listOf(CameraSettingKey.FocusMode), infoMessage = resourcesManager.getString(2131886113)))
            // The location row carries three GPS keys, the longest types list in this class.
            add(SelectableGridItem(11, CameraIconGlyphs.LocationNotAvailable.glyph, resourcesManager.getString(2131886919), resourcesManager.getString(2131887026), listOf(CameraSettingKey.GpsMode, CameraSettingKey.GpsInterval, CameraSettingKey.GpsPriority), infoMessage = resourcesManager.getString(2131886113)))
        }
    }
    /**
     * The first five rows match indexes 0 to 4 of buildNotAvailableItems, and the three index-99
     * rows follow. The fixed list is copied into an ArrayList so callers get a mutable list.
     */
    fun buildRestrictedItems(): ArrayList<SelectableGridItem> {
        return ArrayList(listOf(
            SelectableGridItem(0, CameraIconGlyphs.ModeNotAvailable.glyph, resourcesManager.getString(2131886930), resourcesManager.getString(2131887046), listOf(CameraSettingKey.ProgramMode), infoMessage = resourcesManager.getString(2131886113)),
            SelectableGridItem(1, CameraIconGlyphs.ShutterSpeedNotAvailable.glyph, resourcesManager.getString(2131886939), resourcesManager.getString(2131887055), listOf(CameraSettingKey.ShutterSpeed, CameraSettingKey.NDFilter), infoMessage = resourcesManager.getString(2131886113)),
            SelectableGridItem(2, CameraIconGlyphs.ApertureNotAvailable.glyph, resourcesManager.getString(2131886908), resourcesManager.getString(2131887011), listOf(CameraSettingKey.Aperture), infoMessage = resourcesManager.getString(2131886113)),
            SelectableGridItem(3, CameraIconGlyphs.IsoNotAvailable.glyph, resourcesManager.getString(2131886923), resourcesManager.getString(2131887032), listOf(CameraSettingKey.Iso), infoMessage = resourcesManager.getString(2131886113)),
            SelectableGridItem(4, CameraIconGlyphs.ExposureCompensationNotAvailable.glyph, resourcesManager.getString(2131886916), resourcesManager.getString(2131887022), listOf(CameraSettingKey.ExposureCompensation, CameraSettingKey.Flash), infoMessage = resourcesManager.getString(2131886113)),
            SelectableGridItem(99, types = listOf(CameraSettingKey.FocusMode), infoMessage = ""),
            SelectableGridItem(99, types = listOf(CameraSettingKey.WhiteBalance), infoMessage = ""),
            SelectableGridItem(99, types = listOf(CameraSettingKey.ImageQuality), infoMessage = "")
        ))
    }
    /**
     * Formats the resource string with battery as its argument, substituting the integer as given
     * with no range check or mapping.
     */
    fun getFormattedText(battery: Int): String = resourcesManager.getString(2131886579, battery)
    /**
     * These getters go through context.resources instead of resourcesManager and read the string
     * again on every access instead of caching it.
     */
    val virtualUnleashedName: String get() = context.resources.getString(2131886578)
    val appName: String get() = context.resources.getString(2131886140)
}
