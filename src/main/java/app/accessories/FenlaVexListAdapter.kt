package app.accessories

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.settings2.Accessory
import com.jallalio.unleashed.R

/**
 * The accessories paired with a unit (FenlaVexFragment, screen 11): one row per accessory with its
 * name and an enable switch. Tapping a row asks to edit that accessory; the listener gets the
 * accessory's id, not the row index. The switches can be used only while the unit can search
 * (setSearching(true)); otherwise they show the state but are disabled.
 */
class FenlaVexListAdapter(context: Context, private val listener: Listener) : BaseAdapter() {

    interface Listener {
        fun onAccessoryRemoveClicked(accessoryId: Int)

        fun onAccessoryCheckedChanged(accessoryId: Int, isChecked: Boolean)
    }

    private val inflater = LayoutInflater.from(context)
    private var accessories = listOf<Accessory>()
    private var isSearching = false

    @SuppressLint("NotifyDataSetChanged")
    fun setAccessories(accessories: List<Accessory>) {
        this.accessories = accessories
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setSearching(searching: Boolean) {
        if (isSearching == searching) return
        isSearching = searching
        notifyDataSetChanged()
    }

    override fun getCount(): Int = accessories.size

    override fun getItem(position: Int): Any = accessories[position]

    override fun getItemId(position: Int): Long = accessories[position].id.toLong()

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        val row = view ?: inflater.inflate(R.layout.fenla_vex_list_item, parent, false).also {
            it.setBackgroundResource(R.drawable.clickable_button)
            it.tag = ViewHolder(it.requireViewById(R.id.fenla_vex_item_name), it.requireViewById(R.id.fenla_vex_item_switch))
        }
        val holder = row.tag as ViewHolder
        val accessory = accessories[position]

        holder.name.text = accessory.name
        // The old listener goes first, so setting the recycled switch's state reports nothing.
        holder.enabled.setOnCheckedChangeListener(null)
        holder.enabled.isChecked = accessory.isEnabled
        holder.enabled.isEnabled = isSearching
        holder.enabled.setOnCheckedChangeListener { _, isChecked ->
            listener.onAccessoryCheckedChanged(accessory.id, isChecked)
        }
        row.setOnClickListener { listener.onAccessoryRemoveClicked(accessory.id) }
        return row
    }

    private class ViewHolder(val name: TextView, val enabled: SwitchCompat)
}
