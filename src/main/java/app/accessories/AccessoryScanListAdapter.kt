/*
 * Binds a replaceable list of scanned accessories to the rows of an AdapterView. setAccessories
 * swaps the whole list and triggers a full redraw. getView inflates a row once and caches its four
 * child views in a ViewHolder stored as the row's tag. On every bind it sets the name and shows
 * the pair prompt, the progress spinner or the tick, depending on the item's connection state.
 * Tapping a row passes that row's item to the callback given at construction.
 */
package app.accessories

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.accessory.AccessoryScanItem
import com.jallalio.unleashed.R

class AccessoryScanListAdapter(context: Context,
                               private val onItemClickListener: (AccessoryScanItem)->Unit) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Starts empty, so getCount returns 0 and no rows are drawn until setAccessories is first
     * called.
     */
    private var accessories = listOf<AccessoryScanItem>()

    /**
     * Assigns new accessories list, causing the containing ListView
     * to re-draw its views.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setAccessories(accessories: List<AccessoryScanItem>) {
        this.accessories = accessories
        notifyDataSetChanged()
    }
    override fun getCount(): Int {
        return accessories.size
    }

    override fun getItem(position: Int): Any {
        return accessories[position]
    }

    /**
     * The id is the position itself, so an id is not tied to an accessory and changes when the
     * list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        var convertView = view
        val holder: ViewHolder
        // A null view means no row is available for reuse. Otherwise the row was made here earlier
        // and its tag already holds the ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.accessory_list_item, parent, false)
            convertView.setBackgroundResource(R.drawable.clickable_button)
            val nameView = convertView.findViewById<TextView>(R.id.list_item_textview)
            val tapView = convertView.findViewById<TextView>(R.id.list_item_taptopair_textview)
            val indicatorView = convertView.findViewById<ProgressBar>(R.id.list_item_indicator)
            val tickView = convertView.findViewById<ImageView>(R.id.list_item_tick_imageview)
            // The non-null assertions throw if the row layout lacks any of the four ids, so the
            // layout and these ids must stay in step.
            holder = ViewHolder(nameView!!, tapView!!, indicatorView!!, tickView!!)
            convertView.tag = holder
        } else {
                holder = convertView.tag as ViewHolder
        }

        val accessory = accessories[position]

        holder.txtAccessoryName.text = accessory.accessoryName
        // Each known state shows one status view and hides the other two explicitly, because a
        // recycled row may still show a previous item's status.
        when (accessory.state) {
            AccessoryScanItem.ConnectionState.AVAILABLE -> {
                holder.imgConnecting.visibility = ProgressBar.GONE
                holder.imgTick.visibility = ImageView.GONE
                holder.txtTapToPairName.visibility = TextView.VISIBLE
            }
            AccessoryScanItem.ConnectionState.CONNECTING -> {
                holder.imgTick.visibility = ImageView.GONE
                holder.imgConnecting.visibility = ProgressBar.VISIBLE
                holder.txtTapToPairName.visibility = TextView.GONE
            }
            AccessoryScanItem.ConnectionState.CONNECTED -> {
                holder.imgTick.visibility = ImageView.VISIBLE
                holder.imgConnecting.visibility = ProgressBar.GONE
                holder.txtTapToPairName.visibility = TextView.GONE
            }
            else -> {
            }
        }

        // The listener is replaced on every bind, so a recycled row reports its current item and
        // not the one it first showed.
        convertView.setOnClickListener { onItemClickListener(accessory) }
        return convertView
    }

    private data class ViewHolder(
        val txtAccessoryName: TextView,
        val txtTapToPairName: TextView,
        val imgConnecting: ProgressBar,
        val imgTick: ImageView
    )
}
