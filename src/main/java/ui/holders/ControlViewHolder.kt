package ui.holders

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView
import com.jallalio.unleashed.R

/**
 * The thumbnail-mode entry of the carousel (layout control_item): title, selected mode and icon,
 * with buttons to clear the thumbnails and to reset.
 */
class ControlViewHolder(
    view: View,
    private val callback: ControlCallback?,
    private val windowWidth: Int,
    private var itemWidth: Int,
    @Suppress("UNUSED_PARAMETER") itemHeight: Int
) : RecyclerView.ViewHolder(view) {

    /** What the entry's buttons ask the screen to do. */
    interface ControlCallback {
        /** Drops the stored thumbnails. */
        fun onClear()
        fun onReset()
        /** Switches the camera to the thumbnail mode with this code. */
        fun onModeSelected(index: Int)
    }

    /** The item's root view; the adapter sets its margins. */
    val container: View = view
    private val titleView: TextView = view.findViewById(R.id.control_item_title)
    private val valueView: TextView = view.findViewById(R.id.control_item_value)
    private val iconView: ImageView = view.findViewById(R.id.control_item_icon)
    private val clearButton: View = view.findViewById(R.id.control_item_clear)
    private val resetButton: View = view.findViewById(R.id.control_item_reset)

    init {
        clearButton.setOnClickListener { callback?.onClear() }
        resetButton.setOnClickListener { callback?.onReset() }
    }

    fun setSize(width: Int, height: Int) {
        itemWidth = width
        container.layoutParams?.let {
            it.width = width
            it.height = height
            container.layoutParams = it
        }
    }

    fun bindText(@StringRes title: Int, value: String) {
        titleView.setText(title)
        valueView.text = value
    }

    fun bindIcon(@DrawableRes iconRes: Int) = iconView.setImageResource(iconRes)

    /** A disabled entry is dimmed and its buttons do nothing. */
    fun bindEnabled(enabled: Boolean) {
        container.alpha = if (enabled) 1f else 0.5f
        clearButton.isEnabled = enabled
        resetButton.isEnabled = enabled
    }

    fun updateScrollState() = scaleByDistanceFromCentre(container, windowWidth, itemWidth)
}
