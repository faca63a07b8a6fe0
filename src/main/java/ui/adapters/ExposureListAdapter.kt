/*
 * Renders a list of NavItem entries as single TextView rows. The row at selectedIndex is painted
 * white and the others color3. setSelectedValue turns an incoming index into a fragmentId, finds
 * the matching item and triggers a redraw. The long-exposure entry gets an extra badge glyph
 * through buildBadgeText. The long-exposure, live-view and panorama rows are given a fixed 50dp
 * height.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.TypefaceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import app.camera.model.BaselineShiftSpan
import app.camera.model.CameraIconGlyphs
import app.camera.model.NavItem
import app.camera.settings.DensityUtils
import app.devices.ResourceProvider
import app.devices.ThemeValues

class ExposureListAdapter(
    private val context: Context,
    resourcesManager: ResourceProvider,
    private val items: List<NavItem>
) : BaseAdapter() {

    /**
     * ThemeValues is built only on first use, and only buildBadgeText reads it, so lists without a
     * badge never create it.
     */
    private val styleLazy = lazy { ThemeValues(context) }
    private val style get() = styleLazy.value
    /**
     * Position of the highlighted row; -1 after setSelectedValue finds no match, in which case no
     * row is white.
     */
    private var selectedIndex = 0
    private val resources: ResourceProvider = resourcesManager

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): NavItem = items[position]
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the recycled row when one is given; the cast needs the root of nav_list_item to
        // be a TextView.
        val view = (convertView ?: LayoutInflater.from(context)
            .inflate(R.layout.nav_list_item, null)) as TextView

        val item = getItem(position)
        val title = item.title
        view.text = title

        if (position == selectedIndex) {
            view.setTextColor(context.resources.getColor(R.color.white))
        } else {
            view.setTextColor(context.resources.getColor(R.color.color3))
        }

        // create the new! badge text item
        if (title == resources.getString(R.string.long_exposure)) {
            // Before API 28 buildBadgeText returns null, so the plain title stays.
            view.text = buildBadgeText(title) ?: title
            view.height = DensityUtils.dpToPx(context, 50f).toInt()
        } else if (title == resources.getString(R.string.live_view)
            || title == resources.getString(R.string.panorama)) {
            view.height = DensityUtils.dpToPx(context, 50f).toInt()
        }

        return view
    }

    fun setSelectedValue(whiteBalanceIndex: Int) {
        var selectedId = whiteBalanceIndex

        // Indices 5 to 8 fold onto fragmentIds 0 to 3 (for example 7 becomes 2); any other value
        // is used as the fragmentId unchanged.
        selectedId = when (selectedId) {
            5 -> 0
            6 -> 1
            7 -> 2
            8 -> 3
            else -> selectedId
        }

        // indexOfFirst yields -1 when no item has this fragmentId.
        selectedIndex = items.indexOfFirst { it.fragmentId == selectedId }
        notifyDataSetChanged()
    }

    private fun buildBadgeText(title: String): Spannable? {
        val badgeIcon = CameraIconGlyphs.Symbol22xNewBadgeAngled.getX().toString()
        val text = "$title $badgeIcon"

        val spannable = SpannableString(text)

        // The badge starts just after the title and the separating space. For example, the title
        // "Long" gives the text "Long X", and the span covers index 5 to 6, so only one character
        // of the glyph is styled.
        val badgeStart = title.length + 1
        val badgeEnd = badgeStart + 1

        // The icon font is loaded from assets on every call.
        val symbolTypeface = Typeface.createFromAsset(context.assets, "fonts/V2_0_UnleashedFont.ttf")

        when {
            // The TypefaceSpan(Typeface) constructor exists only from API 28, so older releases
            // fall back to the unstyled title.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                spannable.setSpan(RelativeSizeSpan(2f), badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                spannable.setSpan(ForegroundColorSpan(style.highlightColor),
                    badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannable.setSpan(TypefaceSpan(symbolTypeface), badgeStart, badgeEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The baseline shift applies to the title and the space, not to the badge.
                spannable.setSpan(BaselineShiftSpan(), 0, badgeStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            else -> {
                return null
            }
        }

        return spannable
    }
}

/** The glyph's character(s) in the icon font. */
private fun CameraIconGlyphs.getX(): String = glyph
