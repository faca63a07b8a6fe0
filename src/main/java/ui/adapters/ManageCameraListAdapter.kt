package ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.devices.ThemeValues
import app.unleashed.Unleashed
import bluetooth.ConnectionState
import com.jallalio.unleashed.R

/**
 * List adapter for the Manage Cameras screen.
 *
 * Displays each [Unleashed] camera as a row with its model name, connection state,
 * update counter indicator, and an enable/disable switch.
 *
 * **Switch interaction contract:**
 * - [mOnEnableClickListener] fires ONLY on direct user touch, never on programmatic state sync.
 * - The touch-armed flag is set by [View.OnTouchListener] before the checked change fires,
 *   ensuring the listener distinguishes human input from `setChecked` within [getView].
 */
class ManageCameraListAdapter(
    context: Context,
    private val colors: ThemeValues,
    private val mOnItemClickListener: (Unleashed) -> Unit,
    private val mOnEnableClickListener: (Unleashed, Boolean) -> Unit
) : BaseAdapter() {

    /**
     * Kept in the companion object, so one flag is shared by every adapter instance and every row,
     * not held per switch.
     */
    companion object {
        /**
         * Set to `true` by the [View.OnTouchListener] on the switch before
         * the checked change listener fires, allowing the listener
         * to distinguish a user tap from a programmatic `setChecked` call
         * made during [getView].
         */
        private var touchArmed = false
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var items: List<Unleashed> = emptyList()

    /**
     * A null list is treated as empty, and the whole list is redrawn.
     */
    fun setItems(cameras: List<Unleashed>?) {
        items = cameras ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size
    override fun getItem(position: Int): Any = items[position]
    /**
     * Ids are positions, so they do not follow a camera when setItems reorders the list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row: View

        // The holder travels in row.tag; a recycled row reuses its cached views instead of calling
        // findViewById again.
        val holder: ViewHolder = if (convertView == null) {
            // First time: inflate and build holder
            row = inflater.inflate(R.layout.list_item_manage_camera, parent, false)

            val holder = ViewHolder(
                container = row.requireViewById(R.id.manage_camera_row),
                cameraConnectedView = row.requireViewById(R.id.camera_available_view),
                cameraNameTextView = row.requireViewById(R.id.camera_name_tv),
                cameraEnabledSwitch = row.requireViewById(R.id.switch1),
                chevron = row.requireViewById(R.id.right_arrow_imageview1),
                firmwareUpdateCounterContainer = row.requireViewById(R.id.firmware_update_counter_container),
                firmwareUpdateCounterCircle = row.requireViewById(R.id.firmware_update_counter_circle)
            )

            row.tag = holder
            holder
        } else {
            // Recycled: recover holder from tag
            row = convertView
            // This cast only holds if every convertView was inflated by this adapter, which always
            // sets the tag.
            convertView.tag as ViewHolder
        }

        val camera = items[position]

        // MARK: Populate data

        // Display model name and set switch state
        holder.cameraNameTextView.text = camera.getModelName()
        touchArmed = false
        // Assigning isChecked here fires whatever checked-change listener the row already has;
        // touchArmed is false at this point, so that listener only rebinds the counter and never
        // calls mOnEnableClickListener.
        holder.cameraEnabledSwitch.isChecked = camera.isActive()

        // Apply connection state styling
        if (camera.isConnected()) {
            // Connected rows get the normal background and an up chevron. Rows in
            // SERVICE_DISCOVERY or INITIALIZING get the waiting background. Every other state gets
            // the red background, inactive text and a down chevron.
            holder.cameraConnectedView.setBackgroundResource(R.drawable.top_right_radius_input_background)
            holder.cameraNameTextView.setTextColor(colors.textActiveColor)
            holder.chevron.setImageResource(R.drawable.ic_chevron_up)
        } else if (camera.getState() == ConnectionState.SERVICE_DISCOVERY ||
            camera.getState() == ConnectionState.INITIALIZING
        ) {
            holder.cameraConnectedView.setBackgroundResource(R.drawable.top_right_radius_input_background_waiting)
            holder.cameraNameTextView.setTextColor(colors.textActiveColor)
            holder.chevron.setImageResource(R.drawable.ic_chevron_up)
        } else {
            holder.cameraConnectedView.setBackgroundResource(R.drawable.top_right_radius_input_background_red)
            holder.cameraNameTextView.setTextColor(colors.textInactiveColor)
            holder.chevron.setImageResource(R.drawable.ic_chevron_down)
        }

        // The counter is shown only once the camera is initialized. The circle is orange when the
        // camera is active and gray otherwise.
        holder.bindUpdateCounter(camera.isInitialized(), camera.isActive())

        // MARK: Interactions

        // Row click
        holder.container.setOnClickListener {
            // Listeners are replaced on every bind, so a recycled row reports its current camera.
            mOnItemClickListener(camera)
        }

        // MARK: Switch click-guard

        // Arm the touch flag on direct touch, so only user changes reach the listener.
        holder.cameraEnabledSwitch.setOnTouchListener { _, _ ->
            touchArmed = true
            // Returning false leaves the touch unconsumed, so the switch still toggles itself.
            false
        }
        holder.cameraEnabledSwitch.setOnCheckedChangeListener { _, isChecked ->
            if (touchArmed) {
                touchArmed = false
                val previous = camera.isActive()
                camera.setActive(isChecked)
                // onExposureUpdated runs only when the active state actually changed, not on a
                // repeat of the same value.
                if (previous != isChecked) {
                    camera.onExposureUpdated()
                }
                mOnEnableClickListener(camera, isChecked)
            }
            // Runs for armed and unarmed changes alike, so the circle colour always follows
            // camera.isActive.
            holder.bindUpdateCounter(
                isInitialized = camera.isInitialized(),
                isActive = camera.isActive()
            )
        }

        return row
    }

    /**
     * View holder for cached view references.
     */
    private inner class ViewHolder(
        val container: View,
        val cameraConnectedView: View,
        val cameraNameTextView: TextView,
        val cameraEnabledSwitch: SwitchCompat,
        val chevron: ImageView,
        private val firmwareUpdateCounterContainer: View,
        private val firmwareUpdateCounterCircle: View
    ) {
        fun bindUpdateCounter(isInitialized: Boolean, isActive: Boolean) {
            firmwareUpdateCounterContainer.visibility = if (isInitialized) View.VISIBLE else View.GONE
            firmwareUpdateCounterCircle.setBackgroundResource(
                if (isActive) R.drawable.rounded_rect_orange else R.drawable.rounded_rect_gray
            )
        }
    }
}
