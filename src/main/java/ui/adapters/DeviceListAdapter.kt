/*
 * Supplies a list widget with one row per found device, showing its name and an indicator that
 * depends on its connection state. setDevices replaces the whole list and asks the widget to
 * redraw. getView reuses recycled rows through a DeviceViewHolder kept in each row's tag. Each
 * row's click is routed back to the constructor callback with the device at that row's position.
 */
package ui.adapters


import com.jallalio.unleashed.R
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.camera.model.FoundUnleashed as FoundDevice
import bluetooth.ConnectionState

class DeviceListAdapter(
    private val context: Context,
    private val mOnItemClickListener: (FoundDevice) -> Unit
) : BaseAdapter() {

    /**
     * Replaced wholesale by setDevices; it starts empty, so getCount returns 0 until the first
     * data arrives.
     */
    private var devices: List<FoundDevice> = emptyList()


    /**
     * Looks up the device from the current list when the click happens, not when the row was
     * bound, and hands it to the constructor callback.
     */
    private fun onItemClicked(it: DeviceListAdapter, position: Int, view: View) {
        it.mOnItemClickListener.invoke(it.devices[position])
    }

    /**
     * Stores the given list reference as is and triggers a full redraw through
     * notifyDataSetChanged.
     */
    fun setDevices(data: List<FoundDevice>) {
        this.devices = data
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return devices.size
    }

    override fun getItem(position: Int): Any {
        return devices[position]
    }

    /**
     * Row ids are just positions, so an id does not follow a device when setDevices reorders the
     * list.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView = convertView
        // Inflate a new row and attach its view holder only when no recycled view is available
        if (rowView == null) {
            val inflater = LayoutInflater.from(context)
            rowView = inflater.inflate(R.layout.bluetooth_device_unleashed, parent, false)
            val txtUnleashedName = rowView.findViewById<TextView>(R.id.list_item_textview)
            val txtTapToPairName = rowView.findViewById<TextView>(R.id.list_item_taptopair_textview)
            val imgConnecting = rowView.findViewById<ProgressBar>(R.id.list_item_indicator)
            val imgTick = rowView.findViewById<ImageView>(R.id.list_item_tick_imageview)
            rowView.tag = DeviceViewHolder(
                txtUnleashedName!!, txtTapToPairName!!, imgConnecting!!, imgTick!!
            )

        }
        // Each row this adapter inflates gets a DeviceViewHolder in its tag on first creation, so
        // the cast holds for both new and recycled rows.
        val holder: DeviceViewHolder = rowView!!.tag as DeviceViewHolder
        val device = devices[position]
        val state = device.connectionState
        val label = device.displayName

        holder.txtUnleashedName.text = label

        // Each known state shows exactly one indicator: the tick for connected, the progress bar
        // for connecting, and the tap-to-pair text for disconnected. Any other state leaves the
        // visibilities the recycled row already had.
        when (state) {
            ConnectionState.CONNECTED -> {
                holder.txtTapToPairName.visibility = View.INVISIBLE
                holder.imgConnecting.visibility = View.INVISIBLE
                holder.imgTick.visibility = View.VISIBLE
            }

            ConnectionState.CONNECTING -> {
                holder.txtTapToPairName.visibility = View.INVISIBLE
                holder.imgConnecting.visibility = View.VISIBLE
                holder.imgTick.visibility = View.INVISIBLE
            }

            ConnectionState.DISCONNECTED -> {
                holder.txtTapToPairName.visibility = View.VISIBLE
                holder.imgConnecting.visibility = View.INVISIBLE
                holder.imgTick.visibility = View.INVISIBLE
            }

            else -> {}
        }

        // Asking adapter to notify when some list item is clicked, as we can see in the block.
        rowView.setOnClickListener { v ->
            onItemClicked(this, position, v)
        }


        // Returning the created/populated view, framework
        // will take care of displaying it.
        return rowView
    }


    /**
     * Caches the four child views so that recycled rows skip findViewById on every bind.
     */
    class DeviceViewHolder(
        val txtUnleashedName: TextView,
        val txtTapToPairName: TextView,
        val  imgConnecting: ProgressBar,
        val  imgTick: ImageView
        )
}
